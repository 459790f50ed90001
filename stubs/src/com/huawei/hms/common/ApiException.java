// Stand-in for Huawei HMS Core's ApiException, the checked error of HMS calls.
package com.huawei.hms.common;

public class ApiException extends Exception {
}
