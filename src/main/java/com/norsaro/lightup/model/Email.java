/*
 * Lombok-generated getter, setter, equals and toString around a single email string.
 */
package com.norsaro.lightup.model;

import lombok.Data;

@Data
public class Email {
    private String mEmail;
}
