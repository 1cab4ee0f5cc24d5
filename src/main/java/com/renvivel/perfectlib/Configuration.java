package com.renvivel.perfectlib;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;

import java.util.Objects;

/**
 * PerfectLib permanent configuration.
 */
@Keep
@KeepPublicClassMembers
public final class Configuration {
  /**
   * Configuration builder.
   */
  @Keep
  @KeepPublicClassMembers
  public static final class Builder {
    /**
     * The builder default is the assets root, the same path that DEFAULT uses.
     */
    private PerfectLib.ModelPath modelPath = PerfectLib.ModelPath.assets("");

    /**
     * <p>Retrieve an instance of builder to build {@code Configuration} instance.
     * </p>
     */
    public Builder() {
    }

    /**
     * Set the storage path for PerfectLib resources and models.
     *
     * @param modelPath Storage path for PerfectLib resources and models. Default is {@code
     *                  ModelPath.assets("")}
     * @return this.
     */
    public final Builder setModelPath(PerfectLib.ModelPath modelPath) {
      this.modelPath = Objects.requireNonNull(modelPath, "modelPath can't be null");
      return this;
    }

    /**
     * Build configuration instance.
     *
     * @return Constructed {@code Configuration} instance.
     */
    public final Configuration build() {
      return new Configuration(this);
    }
  }

  /**
   * isSdkInitialized compares against this instance by identity, so only init() with another
   * instance counts as initialized.
   */
  static final Configuration DEFAULT = Configuration.builder()
      .setModelPath(PerfectLib.ModelPath.assets(""))
      .build();
  
  final PerfectLib.ModelPath modelPath;

  private Configuration(Builder builder) {
    // This check cannot fail through the public API, because setModelPath rejects null.
    modelPath = Objects.requireNonNull(builder.modelPath, "modelPath can't be null");
  }

  /**
   * Get default configuration builder.
   *
   * @return Configuration builder.
   */
  public static Builder builder() {
    return new Builder();
  }
}
