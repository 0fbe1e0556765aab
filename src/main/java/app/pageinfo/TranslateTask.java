/*
 * Callable run on the io scheduler that translates the captured text between the owner's current
 * source and target codes.
 */
package app.pageinfo;

import app.intent.contract.Optional;

import java.util.concurrent.Callable;

public class TranslateTask implements Callable {
    public final TranslateFragment owner;
    public final String text;

    public TranslateTask(TranslateFragment owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public final Object call() {
        TranslateFragment owner = this.owner;
        // The language codes are read when call runs, not when the task is built, and a null
        // translation becomes an empty Optional.
        return Optional.ofNullable(owner.translator.translate(text, owner.sourceLanguage.code, owner.targetLanguage.code));
    }
}
