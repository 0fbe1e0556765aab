// Stand-in for the analytics SDK's remote config internals (see app.remote.client.RemoteConfig).
package app.remote.core;

public enum Scope {
    DEFAULT
}
