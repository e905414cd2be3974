/*
 * Starts the loopback stand-ins together: the sign-in provider, the sync server and the tile
 * server. The run's settings (stubs/hosts, the trust store) point the code's host names at them.
 * The keystore stand-in is installed with them, for the session the sign-in stores.
 */
package stubs

class Stubs : AutoCloseable {
    init {
        StubAndroidKeyStore.install()
    }

    val signIn = StubSignInProvider().start()
    val sync = StubSyncServer(signIn).start()
    val tiles = StubTileServer(signIn).start()

    override fun close() {
        tiles.stop(); sync.stop(); signIn.stop()
    }
}
