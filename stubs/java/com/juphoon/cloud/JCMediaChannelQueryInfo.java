// Stand-in for the Juphoon cloud SDK's JCMediaChannelQueryInfo (the real SDK cannot be had here):
// the answer of a channel query, which ActivityPatient only names in onQuery.
package com.juphoon.cloud;

public class JCMediaChannelQueryInfo {
}
