package com.draletro.laibiproject.model;

/**
 * A chosen menu entry of the home screen.
 */
public class ChooseMenuM {
}
