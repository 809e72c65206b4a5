// Stands in for the Tencent COS SDK's TransferConfig (defaults only: every file goes up in one PUT).
package com.tencent.cos.xml.transfer;

public class TransferConfig {

    private TransferConfig() {
    }

    public static class Builder {

        public TransferConfig build() {
            return new TransferConfig();
        }
    }
}
