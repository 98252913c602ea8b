/*
 * Serializable holder for a single completion flag, which is read and written through its getter
 * and setter.
 */
package com.obroria.dzb.weex.entity;

import java.io.Serializable;

public class JsCallBackSource implements Serializable{

    private boolean completion;

    public boolean isCompletion() {
        return completion;
    }

    public void setCompletion(boolean completion) {
        this.completion = completion;
    }
}
