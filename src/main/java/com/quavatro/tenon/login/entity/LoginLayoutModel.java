/*
 * Wraps the list of login layout elements under response; TYPE_LOGIN is the "login" value an
 * element's type can be matched against.
 */
package com.quavatro.tenon.login.entity;

import com.quavatro.ingkee.common.plugin.model.BaseModel;

import java.util.List;

public class LoginLayoutModel extends BaseModel {

    public static final long serialVersionUID = 1L;

    public static final String TYPE_LOGIN = "login";

    public List<LoginLayoutElement> response;

    public List<LoginLayoutElement> getResponse() {
        return response;
    }

    public void setResponse(List<LoginLayoutElement> response) {
        this.response = response;
    }
}
