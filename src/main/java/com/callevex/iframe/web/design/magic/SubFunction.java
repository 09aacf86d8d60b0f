/*
 * Callback that receives a MagicJoin builder, adds to it and returns it.
 */
package com.callevex.iframe.web.design.magic;

/**
 * 子查询/条件组：在传入的构建器上继续拼装并返回它
 */
@FunctionalInterface
public interface SubFunction {

    MagicJoin sub(MagicJoin mj);
}
