/*
 * Counts successful topic subscriptions on the EngineHandler and finalizes once every topic has
 * succeeded. Each success adds its topic to subscribedTopics. When that count equals the size of
 * topics, subscribeTopics runs with the subscribed topics, and the preferences record
 * allsubscribeTopic and the current versionTopic. A failed task only logs and adds nothing to the
 * count.
 */
package app.engine;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import data.PreferenceStore;

public final class TopicSubscribeResultListener implements OnCompleteListener<Void> {
    public final EngineHandler owner;
    public final String topic;

    public TopicSubscribeResultListener(EngineHandler owner, String topic) {
        this.owner = owner;
        this.topic = topic;
    }

    @Override
    public final void onComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            owner.subscribedTopics.add(topic);
            if (owner.topics.size() == owner.subscribedTopics.size()) {
                System.out.println("task successfull for all topics");
                EngineHandler engine = owner;
                engine.subscribeTopics(engine.subscribedTopics);
                PreferenceStore topicPrefs = owner.prefs;
                topicPrefs.editor.putBoolean("allsubscribeTopic", true);
                topicPrefs.editor.commit();
                PreferenceStore versionPrefs = owner.prefs;
                versionPrefs.editor.putString("key_topic_app_ver", owner.versionTopic);
                versionPrefs.editor.commit();
            }
            System.out.println("Subscribed to " + topic + " topic");
        } else {
            System.out.println("Failed to subscribe to " + topic + " topic");
        }
    }
}
