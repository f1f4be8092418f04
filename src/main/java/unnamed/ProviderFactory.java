/*
 * Builds a new RequestCoordinator on every get call from the five stored providers, queried in
 * field order.
 */
package unnamed;

public final class ProviderFactory implements InstanceProvider {

  public final InstanceProvider<Clock2> firstProvider;
  public final InstanceProvider<SettingsStore> secondProvider;
  public final InstanceProvider<LogsConfig> thirdProvider;
  public final InstanceProvider<RequestProcessor> fourthProvider;
  public final InstanceProvider<BidFetcherRegistry> fifthProvider;

  public ProviderFactory(InstanceProvider<Clock2> config, InstanceProvider<SettingsStore> settings, InstanceProvider<LogsConfig> logsAspectConf, InstanceProvider<RequestProcessor> logEventAspect, InstanceProvider<BidFetcherRegistry> diMigrationConfiguration) {
    this.firstProvider = config;
    this.secondProvider = settings;
    this.thirdProvider = logsAspectConf;
    this.fourthProvider = logEventAspect;
    this.fifthProvider = diMigrationConfiguration;
  }

  /**
   * Nothing is cached: each call asks every provider again and returns a distinct coordinator, so
   * whether instances are shared depends on the providers or the caller.
   */
  @Override
  public final Object get() {
    // Providers are read first to last, so any side effects of their get calls happen in that
    // order.
    Clock2 config = this.firstProvider.get();
    SettingsStore settings = this.secondProvider.get();
    LogsConfig logsAspectConf = this.thirdProvider.get();
    RequestProcessor logEventAspect = this.fourthProvider.get();
    BidFetcherRegistry diMigrationConfiguration = this.fifthProvider.get();

    return new RequestCoordinator(config, settings, logsAspectConf, logEventAspect, diMigrationConfiguration);
  }
}
