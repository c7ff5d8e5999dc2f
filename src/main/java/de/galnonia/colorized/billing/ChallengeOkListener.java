/*
 * OK button handler for the challenge screen. It marks the current question as used, parses the
 * typed answer with all whitespace removed and finishes the activity with a result code: 0 for
 * nothing entered, -1 (Activity.RESULT_OK) for the correct integer, and -2 for a wrong or
 * non-integer answer.
 */
package de.galnonia.colorized.billing;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

final class ChallengeOkListener implements View.OnClickListener {
    final ChallengeBeforePurchaseActivity activity;
    private final EditText answerField;

    ChallengeOkListener(final ChallengeBeforePurchaseActivity activity, final EditText answerField) {
        this.activity = activity;
        this.answerField = answerField;
    }

    @Override
    public final void onClick(final View v) {
        synchronized (ChallengeBeforePurchaseActivity.class) {
            // Set before the answer is checked, so any press of OK, right or wrong, makes the next
            // onCreate draw a new question.
            ChallengeBeforePurchaseActivity.needsNewQuestion = true;
        }
        
        int answer = 0;
        final Editable text = answerField.getText();
        // Whitespace is removed everywhere, not only trimmed at the ends, so "3 5" parses as 35.
        final String answerString = ((text != null) && (text.toString() != null) ? 
                text.toString() : "").replaceAll("\\s+", "");
        
        if (answerString.length() > 0) {
            // Defaulting to -2 means a NumberFormatException, for example for "abc" or a value
            // beyond int range, leaves the wrong-answer code.
            answer = -2;
            try {
                final int providedAnswer = Integer.parseInt(answerString);
                answer = ChallengeBeforePurchaseActivity.expectedAnswer == providedAnswer ? -1 : -2;
            } catch (final NumberFormatException nfx) {
                // Not an integer
            }
        }
        
        activity.setResult(answer);
        activity.finish();
    }
}
