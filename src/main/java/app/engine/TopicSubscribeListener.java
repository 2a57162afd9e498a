/*
 * Whenever a topic subscription task finishes, successful or not, logs the topic and calls
 * EngineHandler.subscribeTopics again with the engine's full topic list.
 */
package app.engine;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class TopicSubscribeListener implements OnCompleteListener<Void> {
    public final EngineHandler owner;
    public final String topic;

    public TopicSubscribeListener(EngineHandler owner, String topic) {
        this.owner = owner;
        this.topic = topic;
    }

    @Override
    public final void onComplete(Task<Void> task) {
        System.out.println("EngineHandler.createTopics subscribeTopic " + topic);
        EngineHandler engine = owner;
        engine.subscribeTopics(engine.topics);
    }
}
