package com.dalvovik.eradmicroimage.modle;

/**
 * The app version answer; MyApplication keeps a list of its datas.
 */
public class GetNewVersion {

    public class datas
    {
    }
}
