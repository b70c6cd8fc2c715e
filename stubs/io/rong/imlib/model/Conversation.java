// Stand-in for the RongIM IM kit's conversation types: plain in-memory replacement, no network.
package io.rong.imlib.model;

public class Conversation {

    /**
     * Only four conversation types are defined here; the real enum has more, such as discussion
     * and chat room.
     */
    public enum ConversationType {
        PRIVATE(1, "private"),
        GROUP(3, "group"),
        APP_PUBLIC_SERVICE(7, "app_public_service"),
        PUBLIC_SERVICE(8, "public_service");

        private final int value;
        private final String name;

        ConversationType(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }
    }

    public enum PublicServiceType {
        APP_PUBLIC_SERVICE(ConversationType.APP_PUBLIC_SERVICE.getValue()),
        PUBLIC_SERVICE(ConversationType.PUBLIC_SERVICE.getValue());

        private final int value;

        PublicServiceType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static PublicServiceType setValue(int conversationTypeValue) {
            for (PublicServiceType type : values()) {
                if (type.value == conversationTypeValue) {
                    return type;
                }
            }
            return null;
        }
    }
}
