package br.com.jalrerix.model;

public class MyApplication { }
