/*
 * Only POST exists; both request classes here return it from getHttpType.
 */
package com.dk.hello.api;

public enum HttpType {
    POST
}
