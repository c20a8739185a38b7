/*
 * Plain holder for a city name and a district name; both fields are public and set directly.
 */
package com.lanterel.mishufresh.entity;

public class Area {
    public String city;
    public String district;
}
