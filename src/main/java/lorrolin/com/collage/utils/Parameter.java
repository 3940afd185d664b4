package lorrolin.com.collage.utils;

/**
 * Type of Utils.parameter, which nothing reads or writes.
 */
public class Parameter {
}
