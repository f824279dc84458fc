/*
 * Holds user and match ids as boxed Longs, so either one may be null.
 */
package com.tb.library_base.bean.param;

public class DeleteParam {
    public Long uid,matchId;
}
