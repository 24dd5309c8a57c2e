/*
 * Converts a Text between the model and its protobuf message. The body string is copied and the
 * type enum is translated constant by constant, with TEXT as the fallback in both directions.
 * Unlike the other converters here, it builds the model object through its constructor with the
 * wire text rather than through setters.
 */
package com.soldanor.offers.protobuf;

import com.soldanor.offers.model.Text;
import com.soldanor.services.offers.proto.OffersProtocolBuffers;

import java.io.IOException;
import java.io.InputStream;

/**
 * Provides a protocol buffer serialization.
 * 
 * @see OffersProtocolBuffers.Text
 * 
 */
public final class TextProto extends
        AbstractProtobufferSerializable<OffersProtocolBuffers.Text, Text> {

    @Override
    public Text fromProtocolBuffer(InputStream bytes) throws IOException {
        OffersProtocolBuffers.Text src = OffersProtocolBuffers.Text.parseFrom(bytes);
        return fromProtocolBufferClass(src);
    }

    @Override
    public Text fromProtocolBufferClass(final OffersProtocolBuffers.Text proto) throws IOException {
        // The text is read without a presence check, so a message that lacks it still yields a
        // Text built from the field's default value.
        final Text text = new Text(proto.getText());
        if (proto.hasType()) {
            // Six constants map by name, and any other wire constant becomes TEXT rather than
            // being left unset. When the type is absent the switch is skipped and the Text keeps
            // whatever type its constructor gives it.
            switch (proto.getType()) {
            case TEXT:
                text.setType(Text.Type.TEXT);
                break;
            case HTML4:
                text.setType(Text.Type.HTML4);
                break;
            case HTML5:
                text.setType(Text.Type.HTML5);
                break;
            case XHTML:
                text.setType(Text.Type.XHTML);
                break;
            case WIKI:
                text.setType(Text.Type.WIKI);
                break;
            case RTF:
                text.setType(Text.Type.RTF);
                break;
            default:
                text.setType(Text.Type.TEXT);
                break;
            }
        }
        return text;
    }

    @Override
    protected OffersProtocolBuffers.Text innerToProtocolBufferBuilder(final Text object) {
        OffersProtocolBuffers.Text.Builder text = OffersProtocolBuffers.Text.newBuilder();
        if (object.getText() != null) {
            text.setText(object.getText());
        }
        if (object.getType() != null) {
            switch (object.getType()) {
            case TEXT:
                text.setType(OffersProtocolBuffers.Text.Type.TEXT);
                break;
            case HTML4:
                text.setType(OffersProtocolBuffers.Text.Type.HTML4);
                break;
            case HTML5:
                text.setType(OffersProtocolBuffers.Text.Type.HTML5);
                break;
            case XHTML:
                text.setType(OffersProtocolBuffers.Text.Type.XHTML);
                break;
            case WIKI:
                text.setType(OffersProtocolBuffers.Text.Type.WIKI);
                break;
            case RTF:
                text.setType(OffersProtocolBuffers.Text.Type.RTF);
                break;
            default:
                // Any unmatched model type is written as TEXT, so such a value reads back as TEXT.
                text.setType(OffersProtocolBuffers.Text.Type.TEXT);
                break;
            }
        }

        return text.build();
    }
}
