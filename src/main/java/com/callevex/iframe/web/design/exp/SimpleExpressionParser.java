/*
 * Splits an expression string into a flat list of tokens in one left-to-right pass. Text between
 * square brackets becomes an IDX token with the brackets included. A run of characters from
 * OPERATORS becomes one OPERATOR token, and each parenthesis becomes a QUALIFIER token. Every
 * other character, spaces included, builds up an OPERAND. Three stacks hold the tokens being
 * built, and a pending token is emitted when a character of another kind arrives.
 */
package com.callevex.iframe.web.design.exp;

import cn.hutool.core.util.StrUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;
import java.util.stream.Collectors;

public class SimpleExpressionParser {
    private static final char IDX_BLOCK_START = '[';
    private static final char IDX_BLOCK_END = ']';
    private static final char[] QUALIFIER = {'(', ')'};
    /**
     * Adjacent operator characters merge into one token, so '!=' or '&&' comes out as a single
     * OPERATOR.
     */
    private static final char[] OPERATORS = {'!', '=', '>', '<', '&', '|', '+', '-', '*', '/'};

    public static void main(String[] args) {
        String exp = "if([x1] != 0 && [x1] != nil) {return [x1]} else {return [x2]};";
        List<ExpItem> list = parse(exp);
        list.forEach(System.out::println);
    }

    /**
     * Empties the stack into a string in push order. It returns null for an empty stack, and parse
     * drops those nulls at the end.
     */
    private static String stackReversePopOut(Stack<Character> stack) {
        if (stack.size() == 0) {
            return null;
        }
        StringBuilder s = new StringBuilder();
        while (!stack.empty()) {
            s.insert(0, stack.pop());
        }
        return s.toString();
    }

    /**
     * Blank input gives an empty list. For example, '[a]+[b]*2' yields IDX [a], OPERATOR +, IDX
     * [b], OPERATOR *, OPERAND 2.
     */
    public static List<ExpItem> parse(String exp) {
        if (StrUtil.isBlank(exp)) {
            return Collections.emptyList();
        }

        Stack<Character> idxStack = new Stack<>();
        Stack<Character> operatorStack = new Stack<>();
        Stack<Character> operandStack = new Stack<>();
        List<ExpItem> result = new ArrayList<>();
        char[] chars = exp.toCharArray();
        boolean inIdx = false;
        for (char ch : chars) {
            // An opening bracket ends any pending operand and operator. The bracket itself is then
            // pushed by the branch below, because inIdx is now true.
            if (ch == IDX_BLOCK_START) {
                result.add(new ExpItem(ExpItemType.OPERAND, stackReversePopOut(operandStack)));
                result.add(new ExpItem(ExpItemType.OPERATOR, stackReversePopOut(operatorStack)));
                inIdx = true;
            }
            // Inside a block every character, operators and parentheses included, goes into the
            // IDX text until the closing bracket.
            if (inIdx) {
                idxStack.push(ch);
                if (ch == IDX_BLOCK_END) {
                    String idx = stackReversePopOut(idxStack);
                    result.add(new ExpItem(ExpItemType.IDX, idx));
                    inIdx = false;
                }
            } else if (isOperator(ch)) {
                result.add(new ExpItem(ExpItemType.OPERAND, stackReversePopOut(operandStack)));
                operatorStack.push(ch);
            } else if (isQualifier(ch)) {
                result.add(new ExpItem(ExpItemType.OPERAND, stackReversePopOut(operandStack)));
                result.add(new ExpItem(ExpItemType.OPERATOR, stackReversePopOut(operatorStack)));
                result.add(new ExpItem(ExpItemType.QUALIFIER, String.valueOf(ch)));
            }else {
                result.add(new ExpItem(ExpItemType.OPERATOR, stackReversePopOut(operatorStack)));
                operandStack.push(ch);
            }
        }
        // Flushes whatever is still pending; an unclosed block such as '[abc' still comes out as
        // IDX '[abc'.
        result.add(new ExpItem(ExpItemType.OPERAND, stackReversePopOut(operandStack)));
        result.add(new ExpItem(ExpItemType.OPERATOR, stackReversePopOut(operatorStack)));
        result.add(new ExpItem(ExpItemType.IDX, stackReversePopOut(idxStack)));
        // Blank tokens are removed here, which drops the nulls from empty stacks and any operand
        // made only of spaces.
        return result.stream().filter(item -> StrUtil.isNotBlank(item.getValue())).collect(Collectors.toList());
    }

    private static boolean isOperator(char ch) {
        for (char operator : OPERATORS) {
            if (operator == ch) {
                return true;
            }
        }
        return false;
    }

    private static boolean isQualifier(char ch) {
        for (char operator : QUALIFIER) {
            if (operator == ch) {
                return true;
            }
        }
        return false;
    }
}
