/*
 * Chooses which GATT service and characteristic UUID pair to use on the current handset. forDevice
 * reads up to three tab-separated asset lists in a fixed order. Each line of a list names a device
 * model and an SDK level, and the first list with a line equal to both Build.MODEL and
 * Build.VERSION.SDK_INT decides the pair. When no list matches, the SDK level alone decides. The
 * chosen pair is held in two public final fields that are set once in a private constructor.
 */
package jp.co.synonor.comm.ble;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.UUID;

final class ConnectionSpec {

    private static final UUID ENCR_SERVICE_UUID = UUID.fromString("273e5108-6b90-4779-83b8-b8bf1dadac35");

    private static final UUID ENCR_CHAR_UUID = UUID.fromString("273e510f-6b90-4779-83b8-b8bf1dadac35");

    private static final UUID PLAIN_SERVICE_UUID = UUID.fromString("273e5107-6b90-4779-83b8-b8bf1dadac35");

    private static final UUID PLAIN_CHAR_UUID = UUID.fromString("273e510e-6b90-4779-83b8-b8bf1dadac35");

    /**
     * Has the same service UUID value as ENCR_SERVICE_UUID, so the two encrypted pairs differ only
     * in their characteristic UUID.
     */
    private static final UUID DEFAULT_ENCR_SERVICE_UUID = UUID.fromString("273e5108-6b90-4779-83b8-b8bf1dadac35");

    private static final UUID DEFAULT_ENCR_CHAR_UUID = UUID.fromString("273e510d-6b90-4779-83b8-b8bf1dadac35");

    /**
     * Order matters: a model listed in both encr_bl.csv and non_encr_bl.csv gets the encrypted
     * pair. A read failure on either of the first two lists is rethrown unchecked, while one on
     * default_encr_bl.csv only drops through to the SDK rule. A malformed line in any list still
     * throws RuntimeException.
     */
    public static ConnectionSpec forDevice(Context context) {
        String model = Build.MODEL;
        int sdkVersion = Build.VERSION.SDK_INT;
        AssetManager assets = context.getAssets();

        try {
            if (matchesPattern(assets, "encr_bl.csv", model, sdkVersion)) {
                return new ConnectionSpec(ENCR_CHAR_UUID, ENCR_SERVICE_UUID);
            }
            if (matchesPattern(assets, "non_encr_bl.csv", model, sdkVersion)) {
                return new ConnectionSpec(PLAIN_CHAR_UUID, PLAIN_SERVICE_UUID);
            }
        } catch (IOException e) {
            // 検査例外を宣言せずにそのまま呼び出し元へ送出する
            throw ConnectionSpec.<RuntimeException>sneakyThrow(e);
        }
        try {
            if (matchesPattern(assets, "default_encr_bl.csv", model, sdkVersion)) {
                return new ConnectionSpec(DEFAULT_ENCR_CHAR_UUID, DEFAULT_ENCR_SERVICE_UUID);
            }
        } catch (IOException e) {
            // 読み込めない場合は SDK バージョンで判定する
        }
        // Reached when no list matched or the third list could not be read; for example, SDK 18
        // yields the plain pair and SDK 17 the default encrypted one.
        return new ConnectionSpec(Build.VERSION.SDK_INT);
    }

    /**
     * Returns true at the first line whose first field equals model exactly (case-sensitive) and
     * whose second field parses to sdkVersion. Fields are split on tabs only, and extra fields
     * after the second are ignored. A blank line, or a line with one field, counts as malformed.
     * For example, with model "X1" and SDK 19, the line "X1\t19" matches, while "X1 19" throws
     * because it has no tab.
     */
    private static boolean matchesPattern(AssetManager assets, String assetFileName, String model, int sdkVersion)
            throws IOException {
        InputStream in = assets.open(assetFileName);
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            line = line.trim();

            StringTokenizer token = new StringTokenizer(line, "\t");

            if (token.countTokens() < 2) {
                throw new RuntimeException(new StringBuilder("invalid pattern format in ").append(assetFileName)
                        .append(" : content=").append(line).toString());
            }

            String tokenModel = token.nextToken();

            try {
                int tokenSdkVersion = Integer.parseInt(token.nextToken());

                if (model.equals(tokenModel) && (sdkVersion == tokenSdkVersion)) {
                    in.close();
                    return true;
                }
            } catch (NumberFormatException e) {
                throw new RuntimeException(new StringBuilder("invalid pattern format in ").append(assetFileName)
                        .append(" : content=").append(line).toString());
            }
        }
        in.close();
        return false;
    }

    /**
     * One of the *_CHAR_UUID constants, and serviceUuid the matching *_SERVICE_UUID.
     */
    public final UUID characteristicUuid;

    public final UUID serviceUuid;

    private ConnectionSpec(UUID characteristicUuid, UUID serviceUuid) {
        this.characteristicUuid = characteristicUuid;
        this.serviceUuid = serviceUuid;
    }

    private ConnectionSpec(int sdkVersion) {
        // SDK 17 以下は暗号化された接続、それより新しい場合は暗号化なしの接続を使用する
        if (sdkVersion <= 17) {
            this.characteristicUuid = DEFAULT_ENCR_CHAR_UUID;
            this.serviceUuid = DEFAULT_ENCR_SERVICE_UUID;
        } else {
            this.characteristicUuid = PLAIN_CHAR_UUID;
            this.serviceUuid = PLAIN_SERVICE_UUID;
        }
    }

    /**
     * At the call site T is inferred as RuntimeException, and the cast is erased at run time, so
     * the checked IOException is thrown unchanged with no throws clause. The RuntimeException
     * return type only lets callers write throw, so the compiler treats that branch as ending.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
