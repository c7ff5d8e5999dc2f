/*
 * Shows an arithmetic question of the form a * b ± c before a purchase and wires the OK and Cancel
 * buttons to listeners that finish the activity with a result code. The question and its answer
 * live in static fields, so they survive recreation of the activity within the process. They are
 * regenerated only after ChallengeOkListener sets needsNewQuestion back to true, and both writers
 * of that flag synchronize on the class.
 */
package de.galnonia.colorized.billing;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.galnonia.colorized.R;

import java.util.Random;

public class ChallengeBeforePurchaseActivity extends Activity {
    private static int factorA;
    private static int factorB;
    private static int addend;
    static int expectedAnswer;
    private static String questionText;
    private static boolean addPositive;
    
    private static final Random random = new Random();
    /**
     * Starts true so the first onCreate builds a question, and stays false until OK is pressed, so
     * cancelling keeps the same question for the next visit.
     */
    static boolean needsNewQuestion = true;
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.challenge_before_purchase);
        
        synchronized (ChallengeBeforePurchaseActivity.class) {
            if (needsNewQuestion) {
                // factorA is in 5..9; prevent is -1, which lies outside that range, so the first
                // draw is always accepted.
                factorA = pickRandom(   5,    9, -1);
                // factorB is drawn from 7..12 but is never 10.
                factorB = pickRandom(   7,   12, 10);
                // addend is in 11..19 and differs from factorB; for example, factorB 11 forces a
                // redraw whenever 11 comes up.
                addend  = pickRandom(  11,   19, factorB);
                addPositive = random.nextBoolean();
                
                // Example: factorA 6, factorB 8, addend 13 and addPositive false give 48 - 13 =
                // 35. Answers always lie between 5*7-19 = 16 and 9*12+19 = 127.
                expectedAnswer = (factorA * factorB) + (addPositive ? addend : -addend);
                questionText = new StringBuilder().append(factorA).append(" * ").append(factorB)
                        .append(addPositive ? " + " : " - ").append(addend).append(" =").toString();
                
                needsNewQuestion = false;
            }
        }
        
        ((TextView) findViewById(R.id.challengeQuestionTextView)).setText(questionText);
        
        final EditText responseEditText = (EditText) findViewById(R.id.challengeResponseEditText);
        ((Button) findViewById(R.id.challengeOkButton)).setOnClickListener(
                new ChallengeOkListener(this, responseEditText)
        );
        ((Button) findViewById(R.id.challengeCancelButton)).setOnClickListener(
                new CancelListener(this)
        );
    }
    
    // Random value in [bound, span], different from prevent.
    private static int pickRandom(final int bound, final int span, final int prevent) {
        // Requiring bound < span guarantees at least two candidates, so the redraw loop below can
        // always find a value other than prevent. nextInt(span - bound + 1) + bound covers bound
        // to span inclusive.
        if (bound >= span) {
            throw new IllegalArgumentException();
        }
        int answer = prevent;
        while (answer == prevent) {
            answer = random.nextInt((span - bound) + 1) + bound;
        }
        return answer;
    }
    
}
