/*
 * Aviator function avg that averages the numbers found in its arguments, reusing SumFunction's
 * flattening and summing.
 */
package com.callevex.iframe.web.design.exp.func;

import com.googlecode.aviator.runtime.function.AbstractVariadicFunction;
import com.googlecode.aviator.runtime.type.AviatorDouble;
import com.googlecode.aviator.runtime.type.AviatorNil;
import com.googlecode.aviator.runtime.type.AviatorObject;

import java.util.List;
import java.util.Map;

/**
 * 表达式函数 avg(...)：各参数（数值或数值集合）的平均值，nil 忽略
 */
public class AvgFunction extends AbstractVariadicFunction {

    private static final long serialVersionUID = 1L;

    @Override
    public String getName() {
        return "avg";
    }

    @Override
    public AviatorObject variadicCall(Map<String, Object> env, AviatorObject... args) {
        List<Number> values = SumFunction.values(env, args);
        // With no numbers at all (no arguments, only nil or only empty collections) it returns nil
        // instead of dividing by zero.
        if (values.isEmpty()) {
            return AviatorNil.NIL;
        }
        Number sum = (Number) SumFunction.sum(values, env).getValue(env);
        // Always a double: avg(1, 2) sums to 3 and returns 1.5.
        return new AviatorDouble(sum.doubleValue() / values.size());
    }
}
