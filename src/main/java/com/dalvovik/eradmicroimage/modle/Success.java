package com.dalvovik.eradmicroimage.modle;

/**
 * The plain answer of the server's posting calls.
 */
public class Success {
}
