package com.callevex.iframe.web.workflow.core.listener;

import com.callevex.iframe.web.workflow.engine.modular.task.result.FlwTodoTaskResult;

import java.util.List;

public class TodoEvent {
    private List<String> userList;

    private FlwTodoTaskResult todoTaskResult;

    public TodoEvent(List<String> userList, FlwTodoTaskResult todoTaskResult) {
        this.userList = userList;
        this.todoTaskResult = todoTaskResult;
    }

    public List<String> getUserList() {
        return userList;
    }

    public FlwTodoTaskResult getTodoTaskResult() {
        return todoTaskResult;
    }

    public void setUserList(final List<String> userList) {
        this.userList = userList;
    }

    public void setTodoTaskResult(final FlwTodoTaskResult todoTaskResult) {
        this.todoTaskResult = todoTaskResult;
    }
}
