// A plain stand-in for the outside QQ sign-in SDK, not the real thing: only its type is used.
package com.tencent.connect.auth;

public class QQAuth {
}
