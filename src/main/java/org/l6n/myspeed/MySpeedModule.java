/*
 * Configures Guice. EventBus is bound to the library's default instance, so every injection shares
 * one bus, and each other interface resolves to its concrete class. RoutingThreadFactory gets its
 * static fields injected when the injector is built.
 */
package org.l6n.myspeed;

import com.google.inject.AbstractModule;

import de.greenrobot.event.EventBus;

import org.l6n.myspeed.data.DataService;
import org.l6n.myspeed.data.IDataService;
import org.l6n.myspeed.data.IRoutingService;
import org.l6n.myspeed.data.RoutingService;
import org.l6n.myspeed.routing.Geocoder;
import org.l6n.myspeed.routing.IGeocoder;
import org.l6n.myspeed.routing.RoutingThreadFactory;
import org.l6n.myspeed.settings.ISettings;
import org.l6n.myspeed.settings.Settings;
import org.l6n.myspeed.utilities.EventTracker;
import org.l6n.myspeed.utilities.GeocoderChecker;
import org.l6n.myspeed.utilities.GoogleChecker;
import org.l6n.myspeed.utilities.IEventTracker;
import org.l6n.myspeed.utilities.IGeocoderChecker;
import org.l6n.myspeed.utilities.IGoogleChecker;
import org.l6n.myspeed.utilities.ITileHelper;
import org.l6n.myspeed.utilities.IToaster;
import org.l6n.myspeed.utilities.TileHelper;
import org.l6n.myspeed.utilities.Toaster;

/**
 * Binds each interface to its implementation; RoboGuice reads it from roboguice_modules.
 */
public class MySpeedModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(EventBus.class).toInstance(EventBus.getDefault());
        // No scope is given here, so unless a class is annotated with one, Guice makes a new
        // instance per injection.
        bind(ISettings.class).to(Settings.class);
        bind(IDataService.class).to(DataService.class);
        bind(IRoutingService.class).to(RoutingService.class);
        bind(IGeocoder.class).to(Geocoder.class);
        bind(IToaster.class).to(Toaster.class);
        bind(IEventTracker.class).to(EventTracker.class);
        bind(IGoogleChecker.class).to(GoogleChecker.class);
        bind(IGeocoderChecker.class).to(GeocoderChecker.class);
        bind(ITileHelper.class).to(TileHelper.class);
        // Static injection fills the @Inject static fields of RoutingThreadFactory once, when the
        // injector is created.
        requestStaticInjection(RoutingThreadFactory.class);
    }
}
