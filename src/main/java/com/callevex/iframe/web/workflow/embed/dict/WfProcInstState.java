/*
 * Dictionary of process-instance states, each constant paired with a Chinese display text returned
 * by both text() and getText(); the class-level annotation gives the dictionary its display name.
 */
package com.callevex.iframe.web.workflow.embed.dict;

import com.callevex.iframe.web.common.anno.EmbedDict;
import com.callevex.iframe.web.common.interfaces.IEmbedDic;

@EmbedDict("流程实例状态")
public enum WfProcInstState implements IEmbedDic {
    ACTIVE("审批中"),
    SUSPENDED("已挂起"),
    COMPLETED("已完成"),
    EXTERNALLY_TERMINATED("外部终止"),
    INTERNALLY_TERMINATED("内部终止"),
    END("已终止"),
    REVOKE("已撤回"),
    REJECT("已拒绝");

    private final String text;

    WfProcInstState(String text) {
        this.text = text;
    }

    @Override
    public String text() {
        return this.text;
    }

    /**
     * Matches the exact, case-sensitive constant name, so "REVOKE" gives true while "revoke",
     * "COMPLETED" or null give false; EXTERNALLY_TERMINATED and INTERNALLY_TERMINATED are not in
     * the set.
     */
    public static boolean isExTerminated(String state) {
        return WfProcInstState.END.name().equals(state)
                || WfProcInstState.REVOKE.name().equals(state)
                || WfProcInstState.REJECT.name().equals(state);
    }

    public boolean isExTerminated() {
        return this == END
                || this == REVOKE
                || this == REJECT;
    }

    public String getText() {
        return this.text;
    }
}
