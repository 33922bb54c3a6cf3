/*
 * Callback that receives the text of a clicked candidate word.
 */
package com.d.a.a.a;

/**
 * Candidate词语点击会触发的事件
 */
public interface CandidateListener {

    void onCandidate(String candidate);
}
