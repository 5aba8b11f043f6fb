package com.ellaza.license;

/**
 * Stand-in for the vendor licence SDK's right record (see License); it holds no right.
 */
public class LicenseRightNew {
}
