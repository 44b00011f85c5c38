/*
 * Lists gender values; IdCardInfo keeps gender as a string such as MALE.
 */
package com.dalvovo.ekycvideouploading.models;

public enum Gender {
    MALE,
    FEMALE
}
