package com.lorrolin.common;

/**
 * A user of the photo network. The String fields start as "" because they go into request
 * parameters, where a null value breaks the request body.
 */
public class User {
    public int id;
    public String username = "";
    public String password = "";
    public String facebookID = "";
    public String googleID = "";
    public String gender = "";
    public String photoUrl = "";
    public String friendsList = "";
    public String name = "";
}
