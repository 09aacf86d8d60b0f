/*
 * Aviator function sum that flattens its arguments into a list of numbers and adds them with
 * Aviator arithmetic. The values and sum helpers are shared with AvgFunction, which relies on
 * values returning an empty list when nothing is numeric.
 */
package com.callevex.iframe.web.design.exp.func;

import com.googlecode.aviator.runtime.function.AbstractVariadicFunction;
import com.googlecode.aviator.runtime.type.AviatorLong;
import com.googlecode.aviator.runtime.type.AviatorNil;
import com.googlecode.aviator.runtime.type.AviatorNumber;
import com.googlecode.aviator.runtime.type.AviatorObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 表达式函数 sum(...)：各参数（数值或数值集合）之和，nil 忽略
 */
public class SumFunction extends AbstractVariadicFunction {

    private static final long serialVersionUID = 1L;

    @Override
    public String getName() {
        return "sum";
    }

    @Override
    public AviatorObject variadicCall(Map<String, Object> env, AviatorObject... args) {
        List<Number> values = values(env, args);
        // Returns nil rather than 0 when nothing numeric was given.
        return values.isEmpty() ? AviatorNil.NIL : sum(values, env);
    }

    static AviatorObject sum(List<Number> values, Map<String, Object> env) {
        // Starting from a long 0 lets Aviator's add choose the result type: all integers stay
        // long, while any decimal makes the sum decimal, e.g. 1 + 2.5 gives 3.5.
        AviatorObject sum = AviatorLong.valueOf(0);
        for (Number value : values) {
            sum = sum.add(AviatorNumber.valueOf(value), env);
        }
        return sum;
    }

    /**
     * The numbers given, with collections and arrays opened up; anything else is refused.
     */
    static List<Number> values(Map<String, Object> env, AviatorObject... args) {
        List<Number> values = new ArrayList<>();
        for (AviatorObject arg : args) {
            collect(arg.getValue(env), values);
        }
        return values;
    }

    /**
     * Recurses into nested collections and Object arrays and skips nulls, so sum([1, [2, nil]], 3)
     * collects 1, 2 and 3. Anything else, including primitive arrays, throws.
     */
    private static void collect(Object value, List<Number> values) {
        if (value instanceof Collection) {
            ((Collection<?>) value).forEach(v -> collect(v, values));
        } else if (value instanceof Object[]) {
            for (Object v : (Object[]) value) {
                collect(v, values);
            }
        } else if (value instanceof Number) {
            values.add((Number) value);
        } else if (value != null) {
            throw new IllegalArgumentException("不是数值: " + value);
        }
    }
}
