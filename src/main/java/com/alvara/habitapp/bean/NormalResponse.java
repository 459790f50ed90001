/*
 * Adds nothing to BaseBean, so it reads only the reply's message.
 */
package com.alvara.habitapp.bean;

public class NormalResponse extends BaseBean {
}
