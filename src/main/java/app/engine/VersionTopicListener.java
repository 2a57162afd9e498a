/*
 * Handles the result of subscribing to a version topic. It logs the outcome and, only on success,
 * commits the topic under "key_topic_app_ver", so a failed subscription keeps the earlier saved
 * value.
 */
package app.engine;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/** Subscribed to the new version topic: it becomes the saved version. */
public final class VersionTopicListener implements OnCompleteListener<Void> {
    public final EngineHandler owner;
    public final String topic;

    public VersionTopicListener(EngineHandler owner, String topic) {
        this.owner = owner;
        this.topic = topic;
    }

    @Override
    public final void onComplete(Task<Void> task) {
        System.out.println("EngineHandler.createTopics version topic " + topic + " " + task.isSuccessful());
        if (task.isSuccessful()) {
            owner.prefs.editor.putString("key_topic_app_ver", topic);
            // commit writes synchronously, on the thread that receives the completion.
            owner.prefs.editor.commit();
        }
    }
}
