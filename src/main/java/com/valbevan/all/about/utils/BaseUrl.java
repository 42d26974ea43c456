/*
 * Holds the key sent as the X-Api-Key header and the API base address.
 */
package com.valbevan.all.about.utils;

public class BaseUrl {
    public static String authKey = "YOUR_API_KEY";
    public static String BASE_URL =  "https://api.example/apis/";
}
