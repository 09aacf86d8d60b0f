/*
 * Checks the expression endpoints and the two custom aggregate functions. parseAndValidate sends
 * URL-encoded expressions to the parse and validate endpoints and reads the "data" field of each
 * JSON reply. sumAndAvgValues registers SumFunction and AvgFunction on a fresh Aviator instance
 * and evaluates expressions directly, without the web layer.
 */
package com.callevex.iframe.web.design;

import com.alibaba.fastjson2.JSONObject;
import com.callevex.iframe.web.ApiTestBase;
import com.callevex.iframe.web.design.exp.func.AvgFunction;
import com.callevex.iframe.web.design.exp.func.SumFunction;
import com.googlecode.aviator.AviatorEvaluator;
import com.googlecode.aviator.AviatorEvaluatorInstance;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * Expressions through /des/comm/exp (the expression goes URL-encoded in the parameter value).
 */
class ExpApiTest extends ApiTestBase {

    @Test
    void parseAndValidate() throws Exception {
        // The parser returns tokens in source order, typed OPERAND, QUALIFIER, IDX or OPERATOR. A
        // bracketed name stays whole as one IDX token, brackets included, even when it holds
        // non-ASCII characters.
        assertThat(get("/des/comm/exp/parse", "exp", encode("sum([用户数]+[b])*2")).getJSONArray("data"))
                .extracting(i -> ((JSONObject) i).getString("type") + ":" + ((JSONObject) i).getString("value"))
                .containsExactly("OPERAND:sum", "QUALIFIER:(", "IDX:[用户数]", "OPERATOR:+", "IDX:[b]", "QUALIFIER:)",
                        "OPERATOR:*", "OPERAND:2");

        assertThat(validate("sum([a]+[b])")).isTrue();
        assertThat(validate("avg([a], [b]) >= 1 && [c] != 0")).isTrue();
        // These are rejected: an unclosed parenthesis, two operators in a row, and a function name
        // the validator does not know.
        assertThat(validate("sum([a]+[b]")).isFalse();
        assertThat(validate("[a] +- [b]")).isFalse();
        assertThat(validate("max2([a])")).isFalse();
    }

    @Test
    void sumAndAvgValues() {
        AviatorEvaluatorInstance evaluator = AviatorEvaluator.newInstance();
        evaluator.addFunction(new SumFunction());
        evaluator.addFunction(new AvgFunction());
        // sum flattens the nested list and skips nil, so 1 + 2.5 + 3 = 6.5, which is a double
        // because one argument is.
        assertThat(evaluator.execute("sum(1, 2.5, seq.list(3, nil))")).isEqualTo(6.5);
        // avg of the integers 1 and 2 gives 1.5, not the result of integer division.
        assertThat(evaluator.execute("avg(1, 2)")).isEqualTo(1.5);
        // When every argument is an integer the result stays a Long, so the test compares it with
        // 3L.
        assertThat(evaluator.execute("sum(1, 2)")).isEqualTo(3L);
    }

    private boolean validate(String exp) throws Exception {
        return get("/des/comm/exp/validate", "exp", encode(exp)).getBooleanValue("data");
    }

    /**
     * Brackets, spaces and non-ASCII characters become UTF-8 percent escapes, so the expression
     * arrives intact as a single parameter value.
     */
    private static String encode(String exp) {
        return URLEncoder.encode(exp, StandardCharsets.UTF_8);
    }
}
