/*
 * Prints a name, a CRLF line break, then text to standard output.
 */
package com.net.sordy.test;

public class HelloWorld {

    private void test(String name, String text) {
        System.out.print(name + "\r\n" + text);
    }

}
