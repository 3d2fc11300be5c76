/*
 * Lets a view receive a Theme, which containers pass to their children.
 */
package com.calromex.haiwai.android.component;

//创建主题接口
public interface ITheme {

    void setTheme(Theme theme);

}
