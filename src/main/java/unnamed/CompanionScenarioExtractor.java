package unnamed;

import com.smaato.sdk.video.vast.model.VastScenario;

import java.util.ArrayList;

// Returns the companion scenario of the VastScenario passed as first argument.
public final class CompanionScenarioExtractor implements ChannelHandler {
    @Override
    public final Object handle(final ArrayList args, final InvocationContext ctx) {
        return ((VastScenario) args.get(0)).vastCompanionScenario;
    }
}
