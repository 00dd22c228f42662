package com.lzy.okgo.model;

/**
 * Stand-in for OkGo's reply wrapper; the project only names the type.
 */
public class Response<T> {
}
