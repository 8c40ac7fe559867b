/*
 * Tests lower-level pieces through their public calls: key-event replies reaching a callback,
 * unregistering from the copy-on-write registry, resuming a suspendable frame, and resolving
 * colors from the activity theme.
 */
package unnamed;

import static org.junit.Assert.*;

import android.R;
import android.content.res.ColorStateList;
import android.util.TypedValue;

import dev.calyptra.pappus.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

    @Test
    public void keyEventReplyHandsHandledToTheCallback() throws Exception {
        List<Boolean> responses = new ArrayList<>();
        // Replies are JSON objects; a null reply and one without a "handled" key both reach the
        // callback as false.
        ChannelHandler reply = new ChannelHandler(new ChannelHandler((ResponseCallback) responses::add, (byte) 4), (byte) 4);
        reply.onHandledReply(new JSONObject("{\"handled\": true}"));
        reply.onHandledReply(new JSONObject("{\"handled\": false}"));
        reply.onHandledReply(null);
        reply.onHandledReply(new JSONObject("{}"));
        assertEquals(List.of(true, false, false, false), responses);
    }

    @Test
    public void unregisterRemovesOnlyTheFirstEqualEntryBySwappingTheList() {
        // One entry registered twice, so unregistering must remove one copy and leave the other.
        HandlerEntry entry = new HandlerEntry("dev.calyptra.pappus/twice", null);
        Handle first = HandlerRegistry.register(entry);
        HandlerRegistry.register(entry);
        List registered = HandlerRegistry.handlers;

        first.unregister();
        assertEquals(registered.size() - 1, HandlerRegistry.handlers.size());
        assertTrue(HandlerRegistry.handlers.contains(entry));
        // The list read before unregistering still holds both copies, because the registry puts in
        // a new list and does not edit the old one.
        assertEquals(2, registered.stream().filter(entry::equals).count());

        List kept = HandlerRegistry.handlers;
        // Unregistering an entry that was never added leaves the registered entries unchanged.
        new ChannelHandler(new HandlerEntry("dev.calyptra.pappus/never", null), (byte) 2).unregister();
        assertEquals(kept, HandlerRegistry.handlers);
    }

    @Test
    public void resumeWithKeepsTheValueAndReentersTheBody() {
        List<Object> invoked = new ArrayList<>();
        SuspendBody body = (receiver, continuation) -> {
            invoked.add(receiver);
            invoked.add(continuation);
            return "next";
        };
        ResumableCall frame = new ResumableCall(body, null);
        // The label is 1 before resuming; afterwards the sign bit is set as well, giving
        // Integer.MIN_VALUE | 1 (0x80000001).
        frame.label = 1;

        assertEquals("next", frame.resumeWith("value"));
        assertEquals("value", frame.result);
        assertEquals(Integer.MIN_VALUE | 1, frame.label);
        // The body is called with a null receiver and the frame itself as its continuation.
        assertEquals(Arrays.asList(null, frame), invoked);
    }

    @Test
    public void themeColorsResolveFromTheActivityTheme() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int accent = ThemeColors.resolveColor(activity, R.attr.colorAccent);
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.colorAccent, value, true);
        assertEquals(value.data, accent);
        // An attribute that holds no color resolves to 0.
        assertEquals(0, ThemeColors.resolveColor(activity, R.attr.id));

        ColorStateList text = ThemeColors.resolveColorStateList(activity, R.attr.textColorPrimary);
        assertTrue(text.isStateful());
        // For a stateful list, the disabled color equals the list's color for the not-enabled
        // state.
        assertEquals(text.getColorForState(new int[] {-R.attr.state_enabled}, 0), ThemeColors.getDisabledColor(activity, R.attr.textColorPrimary));

        // disabledAlpha is 0.26 in this theme: 255 * 0.26 rounds to 66.
        assertEquals(66 << 24 | accent & 0xffffff, ThemeColors.getDisabledColor(activity, R.attr.colorAccent));
    }
}
