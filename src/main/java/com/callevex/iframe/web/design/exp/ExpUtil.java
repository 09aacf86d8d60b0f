/*
 * Checks whether a formula written with bracketed index items compiles and runs under Aviator.
 * isLegal parses the formula with SimpleExpressionParser and rebuilds it with every index item
 * replaced by 1. It rejects some two-character operators, then compiles and executes the result
 * with the Sum and Avg functions plus any AbstractFunction found through ServiceLoader.
 */
package com.callevex.iframe.web.design.exp;

import com.googlecode.aviator.AviatorEvaluator;
import com.googlecode.aviator.AviatorEvaluatorInstance;
import com.googlecode.aviator.Expression;
import com.googlecode.aviator.runtime.function.AbstractFunction;
import com.callevex.iframe.web.common.exception.BizException;
import com.callevex.iframe.web.design.exp.func.AvgFunction;
import com.callevex.iframe.web.design.exp.func.SumFunction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

public class ExpUtil {
    /**
     * 校验表达式是否合法
     * @param exp 表达式
     * @return boolean
     */
    public static boolean isLegal(String exp){
        // Returns true when the rebuilt expression compiles and executes, and also when a
        // BizException is thrown; any other exception gives false. exp must not be null.
        try {
            exp = exp.replace("\u00a0", "");
            // 判断操作符是否合法
            List<ExpItem> items = SimpleExpressionParser.parse(exp);
            StringBuilder builder = new StringBuilder();
            for (ExpItem item : items) {
                if (item.getType() == ExpItemType.IDX) {
                    // Each index item is evaluated as the number 1, so '[a]+[b]' is run as '1+1'.
                    builder.append("1");
                }else {
                    builder.append(item.getValue());
                    if(item.getType() == ExpItemType.OPERATOR){
                        // An operator longer than one character passes only when its second
                        // character is &, | or =. So '&&', '||', '!=' and '>=' pass, but '+-'
                        // returns false.
                        if (item.getValue().length() > 1) {
                            if (item.getValue().charAt(1) != '&' && item.getValue().charAt(1) != '|') {
                                if(item.getValue().length() > 1 && item.getValue().charAt(1) != '='){
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
            // A new evaluator on each call keeps these function registrations out of the shared
            // default instance.
            AviatorEvaluatorInstance evaluator = AviatorEvaluator.newInstance();
            evaluator.addFunction(new SumFunction());
            evaluator.addFunction(new AvgFunction());
            ServiceLoader<AbstractFunction> serviceLoader = ServiceLoader.load(AbstractFunction.class);
            for (AbstractFunction function : serviceLoader) {
                evaluator.addFunction(function);
            }
            Expression expression = evaluator.compile(builder.toString());
            // The test environment binds only x, and binds it to the string '1'.
            Map<String, Object> test = new HashMap<>();
            test.put("x", "1");
            System.out.println(expression.execute(test));
            return true;
        } catch (BizException e) {
            System.out.println(e.getMessage());
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    public static void main(String[] args) {
        System.out.println(isLegal("sum([用户管理]+[组件管理]"));
    }
}
