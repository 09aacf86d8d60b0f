/*
 * Holds the string keys under which workflow code stores and reads login context values and
 * initiator variables. The listeners read INITIATOR_MODEL_INFO as a JSON object and look up
 * INITIATOR_MODEL_ID, INITIATOR_MODEL_CODE, INITIATOR_MODEL_JSON and INITIATOR_FORM_CODE inside it
 * rather than as top-level variables.
 */
package com.callevex.iframe.web.workflow.core.consts;

/**
 * 工作流常量
 */
public final class FlowConst {

    //----- 基础变量 ------
    public final static String LOGIN_USER_ID = "loginUserId";
    public final static String LOGIN_DEPT_ID = "loginDeptId";
    public final static String LOGIN_ORG_ID = "loginOrgId";


    //----- 流程变量 ------
    public final static String INITIATOR = "initiator";
    /**
     * Referenced as FlowConst.INITATOR_NAME; publishTodoEvent reads this variable for the to-do
     * initiator name.
     */
    public final static String INITATOR_NAME = "initiatorName";

    public final static String INITIATOR_ORG_ID = "initiatorOrgId";
    public final static String INITIATOR_ORG_NAME = "initiatorOrgName";
    public final static String INITIATOR_DEPT_ID = "initiatorDeptId";
    public final static String INITIATOR_DEPT_NAME = "initiatorDeptName";
    public final static String INITIATOR_POSITION_ID = "initiatorPositionId";
    public final static String INITIATOR_POSITION_NAME = "initiatorPositionName";

    public final static String INITIATOR_TIME = "initiatorTime";

    /**
     * Converted to a JSONObject by the listeners; when the variable is absent, flow id, flow code
     * and form code are simply left unset.
     */
    public final static String INITIATOR_MODEL_INFO = "initiatorModelInfo";
    public final static String INITIATOR_MODEL_ID = "initiatorModelId";
    public final static String INITIATOR_MODEL_CODE = "initiatorModelCode";

    /**
     * Its string is passed to WorkFlowModel.buildFormJson when a task is created, to decide
     * whether the task is the start task.
     */
    public final static String INITIATOR_MODEL_JSON = "initiatorModelJson";
    public final static String INITIATOR_FORM_JSON = "initiatorFormJson";
    public final static String INITIATOR_FORM_TYPE = "initiatorFormType";
    public final static String INITIATOR_SQL = "initiatorSql";

    public final static String INITIATOR_TABLE_JSON = "initiatorTableJson";
    public final static String INITIATOR_DATA_JSON = "initiatorDataJson";

    public final static String INITIATOR_FORM_CODE = "initiatorFormCode";
    public final static String INITIATOR_FLOW_NAME = "initiatorFlowName";

    public final static String INITIATOR_FLOW_DIRECTORY_ID = "initiatorFlowDirectoryId";
    public final static String INITIATOR_FLOW_DIRECTORY_NAME = "initiatorFlowDirectoryName";

}
