package com.soldanor.services.event.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public final class EventsProtocolBuffers {
  private EventsProtocolBuffers() {}
  /**
   * Nothing to register, because this file declares no extensions.
   */
  public static void registerAllExtensions(
      ExtensionRegistry registry) {
  }
  public static final class EventsBuffer extends
      GeneratedMessage {
    // Use EventsBuffer.newBuilder() to construct.
    private EventsBuffer() {}
    
    /**
     * Has no fields set and both lists empty. getDefaultInstance always returns this same object,
     * and mergeFrom relies on that identity to return early.
     */
    private static final EventsBuffer defaultInstance = new EventsBuffer();
    public static EventsBuffer getDefaultInstance() { return defaultInstance; }
    
    public EventsBuffer getDefaultInstanceForType() { return defaultInstance; }
    
    public static final Descriptors.Descriptor getDescriptor() {
      return EventsProtocolBuffers.internal_static_events_EventsBuffer_descriptor;
    }
    
    protected FieldAccessorTable internalGetFieldAccessorTable() {
      return EventsProtocolBuffers.internal_static_events_EventsBuffer_fieldAccessorTable;
    }
    
    // repeated .events.EventBuffer event = 1;
    public static final int EVENT_FIELD_NUMBER = 1;
    private List<EventBuffer> event_ = java.util.Collections.emptyList();
    public List<EventBuffer> getEventList() {
      return event_;
    }
    public int getEventCount() { return event_.size(); }
    public EventBuffer getEvent(int index) {
      return event_.get(index);
    }
    
    // repeated .events.EventFieldBuffer shared_fields = 2;
    public static final int SHARED_FIELDS_FIELD_NUMBER = 2;
    private List<EventFieldBuffer> sharedFields_ = java.util.Collections.emptyList();
    public List<EventFieldBuffer> getSharedFieldsList() {
      return sharedFields_;
    }
    public int getSharedFieldsCount() { return sharedFields_.size(); }
    public EventFieldBuffer getSharedFields(int index) {
      return sharedFields_.get(index);
    }
    
    /**
     * No field of this message is required, so it always counts as initialized.
     */
    public final boolean isInitialized() {
      
      return true;
    }
    
    /**
     * Fields are written in field-number order, then the unknown fields. getSerializedSize must
     * add up exactly the same pieces, because a nested message's size is written as its length
     * prefix.
     */
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      for (EventBuffer element : getEventList()) {
        output.writeMessage(1, element);
      }
      for (EventFieldBuffer element : getSharedFieldsList()) {
        output.writeMessage(2, element);
      }
      getUnknownFields().writeTo(output);
    }
    
    /**
     * -1 marks "not yet computed"; a real size is never negative. The cached value is valid only
     * if the message does not change after the first call. That holds once buildPartial has handed
     * the message out.
     */
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      for (EventBuffer element : getEventList()) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(1, element);
      }
      for (EventFieldBuffer element : getSharedFieldsList()) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(2, element);
      }
      // Unknown fields count toward the size, because writeTo writes them back out.
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }
    
    public static EventsBuffer parseFrom(ByteString data)
        throws InvalidProtocolBufferException {
      // Every parse method starts from a new, empty builder and finishes through buildParsed.
      return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
    }
    public static EventsBuffer parseFrom(ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
               .buildParsed();
    }
    public static EventsBuffer parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
    }
    public static EventsBuffer parseFrom(byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
               .buildParsed();
    }
    public static EventsBuffer parseFrom(InputStream input)
        throws IOException {
      return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
    }
    public static EventsBuffer parseFrom(InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return ((Builder) newBuilder().mergeFrom(input, extensionRegistry))
               .buildParsed();
    }
    /**
     * Expects a varint byte count before the message, so several messages can be read one after
     * another from one stream.
     */
    public static EventsBuffer parseDelimitedFrom(InputStream input)
        throws IOException {
      return ((Builder) newBuilder().mergeDelimitedFrom(input)).buildParsed();
    }
    public static EventsBuffer parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return ((Builder) newBuilder().mergeDelimitedFrom(input, extensionRegistry))
               .buildParsed();
    }
    public static EventsBuffer parseFrom(CodedInputStream input)
        throws IOException {
      return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
    }
    public static EventsBuffer parseFrom(CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Copies the prototype's fields into a new builder and leaves the prototype unchanged. The
     * repeated fields go into new ArrayLists whose elements are the same message objects.
     */
    public static Builder newBuilder(EventsBuffer prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    public static final class Builder extends
        GeneratedMessage.Builder<Builder> {
      private EventsBuffer result;
      
      // Construct using EventsBuffer.newBuilder()
      private Builder() {}
      
      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new EventsBuffer();
        return builder;
      }
      
      protected EventsBuffer internalGetResult() {
        return result;
      }
      
      /**
       * Replaces result instead of emptying it, so a message obtained earlier through
       * internalGetResult is not affected.
       */
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new EventsBuffer();
        return this;
      }
      
      /**
       * The copy gets its own list storage, so adding to either builder leaves the other
       * unchanged. The element messages are shared.
       */
      public Builder clone() {
        return create().mergeFrom(result);
      }
      
      public Descriptors.Descriptor getDescriptorForType() {
        return EventsBuffer.getDescriptor();
      }
      
      public EventsBuffer getDefaultInstanceForType() {
        return EventsBuffer.getDefaultInstance();
      }
      
      public boolean isInitialized() {
        return result.isInitialized();
      }
      public EventsBuffer build() {
        // The null test lets buildPartial report a reused builder with its IllegalStateException,
        // instead of isInitialized dereferencing null.
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }
      
      /**
       * Used only by the parse methods. It turns a missing-field failure into
       * InvalidProtocolBufferException so that it surfaces as a parse error. Since isInitialized
       * is always true here, the check does not fire.
       */
      private EventsBuffer buildParsed()
          throws InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }
      
      /**
       * Hands over the message and nulls result, so a builder yields exactly one message. After
       * that, build, buildPartial and clear throw IllegalStateException, and other builder calls
       * fail on the null result.
       */
      public EventsBuffer buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        // The identity test leaves the shared empty list returned by Collections.emptyList() as it
        // is. Any list the builder filled is wrapped, so the built message cannot be changed
        // through getEventList.
        if (result.event_ != java.util.Collections.EMPTY_LIST) {
          result.event_ =
            java.util.Collections.unmodifiableList(result.event_);
        }
        if (result.sharedFields_ != java.util.Collections.EMPTY_LIST) {
          result.sharedFields_ =
            java.util.Collections.unmodifiableList(result.sharedFields_);
        }
        EventsBuffer returnMe = result;
        result = null;
        return returnMe;
      }
      
      /**
       * Other message types go through the superclass's descriptor-based merge.
       */
      public Builder mergeFrom(Message other) {
        if (other instanceof EventsBuffer) {
          return mergeFrom((EventsBuffer)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }
      
      /**
       * Repeated fields are appended after this builder's elements, with no deduplication. Merging
       * the default instance returns at once and changes nothing.
       */
      public Builder mergeFrom(EventsBuffer other) {
        if (other == EventsBuffer.getDefaultInstance()) return this;
        if (!other.event_.isEmpty()) {
          // An empty list may be the shared immutable empty list, so it is swapped for an
          // ArrayList before adding. Every add method below follows the same rule.
          if (result.event_.isEmpty()) {
            result.event_ = new java.util.ArrayList<EventBuffer>();
          }
          result.event_.addAll(other.event_);
        }
        if (!other.sharedFields_.isEmpty()) {
          if (result.sharedFields_.isEmpty()) {
            result.sharedFields_ = new java.util.ArrayList<EventFieldBuffer>();
          }
          result.sharedFields_.addAll(other.sharedFields_);
        }
        // The other message's unknown fields are merged too, so they survive into the built
        // message.
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }
      
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        // Starts from the unknown fields already on the builder, so a merge adds to them. They are
        // stored back only on the two return paths. If reading throws, the elements already added
        // stay, but the unknown fields read in this call are lost.
        UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder(
            this.getUnknownFields());
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            // readTag returns 0 at the end of the input or of the current length limit. This is
            // the normal way out of the loop.
            case 0:
              this.setUnknownFields(unknownFields.build());
              return this;
            // Unrecognised tags are kept in unknownFields so that writeTo can emit them again.
            // parseUnknownField returns false on an end-group tag, which ends this message's data.
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                this.setUnknownFields(unknownFields.build());
                return this;
              }
              break;
            }
            // Tag 10 is field 1 with wire type 2 (length-delimited): (1 << 3) | 2 = 10.
            // Renumbering the event field in the schema changes this constant.
            case 10: {
              EventBuffer.Builder subBuilder = EventBuffer.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              // buildPartial skips the initialization check. isInitialized is always true for
              // these types, so nothing is skipped in practice.
              addEvent(subBuilder.buildPartial());
              break;
            }
            // Tag 18 is field 2, length-delimited: (2 << 3) | 2 = 18. Each occurrence appends one
            // element, so a stream may carry the items of a repeated field in any number of
            // separate chunks.
            case 18: {
              EventFieldBuffer.Builder subBuilder = EventFieldBuffer.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              addSharedFields(subBuilder.buildPartial());
              break;
            }
          }
        }
      }
      
      
      // repeated .events.EventBuffer event = 1;
      public List<EventBuffer> getEventList() {
        // A read-only view. Changes must go through the add, set and clear methods.
        return java.util.Collections.unmodifiableList(result.event_);
      }
      public int getEventCount() {
        return result.getEventCount();
      }
      public EventBuffer getEvent(int index) {
        return result.getEvent(index);
      }
      /**
       * The index must address an existing element. Until something has been added, the list is
       * still the immutable empty list.
       */
      public Builder setEvent(int index, EventBuffer value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.event_.set(index, value);
        return this;
      }
      /**
       * Calling build() consumes builderForValue; using that builder again afterwards throws.
       */
      public Builder setEvent(int index, EventBuffer.Builder builderForValue) {
        result.event_.set(index, builderForValue.build());
        return this;
      }
      public Builder addEvent(EventBuffer value) {
        if (value == null) {
          throw new NullPointerException();
        }
        if (result.event_.isEmpty()) {
          result.event_ = new java.util.ArrayList<EventBuffer>();
        }
        result.event_.add(value);
        return this;
      }
      /**
       * Like the overload above, but calls build() on builderForValue, which consumes that
       * builder.
       */
      public Builder addEvent(EventBuffer.Builder builderForValue) {
        if (result.event_.isEmpty()) {
          result.event_ = new java.util.ArrayList<EventBuffer>();
        }
        result.event_.add(builderForValue.build());
        return this;
      }
      public Builder addAllEvent(
          Iterable<? extends EventBuffer> values) {
        if (result.event_.isEmpty()) {
          result.event_ = new java.util.ArrayList<EventBuffer>();
        }
        super.addAll(values, result.event_);
        return this;
      }
      /**
       * Resets to the shared empty list rather than clearing in place. The next add allocates a
       * new ArrayList.
       */
      public Builder clearEvent() {
        result.event_ = java.util.Collections.emptyList();
        return this;
      }
      
      // repeated .events.EventFieldBuffer shared_fields = 2;
      public List<EventFieldBuffer> getSharedFieldsList() {
        return java.util.Collections.unmodifiableList(result.sharedFields_);
      }
      public int getSharedFieldsCount() {
        return result.getSharedFieldsCount();
      }
      public EventFieldBuffer getSharedFields(int index) {
        return result.getSharedFields(index);
      }
      public Builder setSharedFields(int index, EventFieldBuffer value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.sharedFields_.set(index, value);
        return this;
      }
      public Builder setSharedFields(int index, EventFieldBuffer.Builder builderForValue) {
        result.sharedFields_.set(index, builderForValue.build());
        return this;
      }
      public Builder addSharedFields(EventFieldBuffer value) {
        if (value == null) {
          throw new NullPointerException();
        }
        if (result.sharedFields_.isEmpty()) {
          result.sharedFields_ = new java.util.ArrayList<EventFieldBuffer>();
        }
        result.sharedFields_.add(value);
        return this;
      }
      public Builder addSharedFields(EventFieldBuffer.Builder builderForValue) {
        if (result.sharedFields_.isEmpty()) {
          result.sharedFields_ = new java.util.ArrayList<EventFieldBuffer>();
        }
        result.sharedFields_.add(builderForValue.build());
        return this;
      }
      public Builder addAllSharedFields(
          Iterable<? extends EventFieldBuffer> values) {
        if (result.sharedFields_.isEmpty()) {
          result.sharedFields_ = new java.util.ArrayList<EventFieldBuffer>();
        }
        super.addAll(values, result.sharedFields_);
        return this;
      }
      public Builder clearSharedFields() {
        result.sharedFields_ = java.util.Collections.emptyList();
        return this;
      }
    }
    
    static {
      // Touching the outer class runs its static initializer. That initializer fills in the
      // descriptor and accessor-table fields read by getDescriptor and
      // internalGetFieldAccessorTable.
      EventsProtocolBuffers.getDescriptor();
      EventsProtocolBuffers.internalForceInit();
    }
  }
  
  public static final class EventBuffer extends
      GeneratedMessage {
    // Use EventBuffer.newBuilder() to construct.
    private EventBuffer() {}
    
    private static final EventBuffer defaultInstance = new EventBuffer();
    public static EventBuffer getDefaultInstance() { return defaultInstance; }
    
    public EventBuffer getDefaultInstanceForType() { return defaultInstance; }
    
    public static final Descriptors.Descriptor getDescriptor() {
      return EventsProtocolBuffers.internal_static_events_EventBuffer_descriptor;
    }
    
    protected FieldAccessorTable internalGetFieldAccessorTable() {
      return EventsProtocolBuffers.internal_static_events_EventBuffer_fieldAccessorTable;
    }
    
    // optional string type = 1;
    public static final int TYPE_FIELD_NUMBER = 1;
    /**
     * Presence is tracked apart from type_, because getType reads the same for an unset field and
     * for one set to the default.
     */
    private boolean hasType;
    private String type_ = "";
    public boolean hasType() { return hasType; }
    public String getType() { return type_; }
    
    // repeated .events.EventFieldBuffer event_fields = 2;
    public static final int EVENT_FIELDS_FIELD_NUMBER = 2;
    private List<EventFieldBuffer> eventFields_ = java.util.Collections.emptyList();
    public List<EventFieldBuffer> getEventFieldsList() {
      return eventFields_;
    }
    public int getEventFieldsCount() { return eventFields_.size(); }
    public EventFieldBuffer getEventFields(int index) {
      return eventFields_.get(index);
    }
    
    public final boolean isInitialized() {
      
      return true;
    }
    
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // Omitted unless set, so an unset type adds no bytes.
      if (hasType()) {
        output.writeString(1, getType());
      }
      for (EventFieldBuffer element : getEventFieldsList()) {
        output.writeMessage(2, element);
      }
      getUnknownFields().writeTo(output);
    }
    
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      if (hasType()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(1, getType());
      }
      for (EventFieldBuffer element : getEventFieldsList()) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(2, element);
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }
    
    public static EventBuffer parseFrom(ByteString data)
        throws InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
    }
    public static EventBuffer parseFrom(ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
               .buildParsed();
    }
    public static EventBuffer parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
    }
    public static EventBuffer parseFrom(byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
               .buildParsed();
    }
    public static EventBuffer parseFrom(InputStream input)
        throws IOException {
      return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
    }
    public static EventBuffer parseFrom(InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return ((Builder) newBuilder().mergeFrom(input, extensionRegistry))
               .buildParsed();
    }
    public static EventBuffer parseDelimitedFrom(InputStream input)
        throws IOException {
      return ((Builder) newBuilder().mergeDelimitedFrom(input)).buildParsed();
    }
    public static EventBuffer parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return ((Builder) newBuilder().mergeDelimitedFrom(input, extensionRegistry))
               .buildParsed();
    }
    public static EventBuffer parseFrom(CodedInputStream input)
        throws IOException {
      return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
    }
    public static EventBuffer parseFrom(CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(EventBuffer prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    public static final class Builder extends
        GeneratedMessage.Builder<Builder> {
      private EventBuffer result;
      
      // Construct using EventBuffer.newBuilder()
      private Builder() {}
      
      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new EventBuffer();
        return builder;
      }
      
      protected EventBuffer internalGetResult() {
        return result;
      }
      
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new EventBuffer();
        return this;
      }
      
      public Builder clone() {
        return create().mergeFrom(result);
      }
      
      public Descriptors.Descriptor getDescriptorForType() {
        return EventBuffer.getDescriptor();
      }
      
      public EventBuffer getDefaultInstanceForType() {
        return EventBuffer.getDefaultInstance();
      }
      
      public boolean isInitialized() {
        return result.isInitialized();
      }
      public EventBuffer build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }
      
      private EventBuffer buildParsed()
          throws InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }
      
      public EventBuffer buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        // Only the repeated field needs freezing; type is an immutable String.
        if (result.eventFields_ != java.util.Collections.EMPTY_LIST) {
          result.eventFields_ =
            java.util.Collections.unmodifiableList(result.eventFields_);
        }
        EventBuffer returnMe = result;
        result = null;
        return returnMe;
      }
      
      public Builder mergeFrom(Message other) {
        if (other instanceof EventBuffer) {
          return mergeFrom((EventBuffer)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }
      
      public Builder mergeFrom(EventBuffer other) {
        if (other == EventBuffer.getDefaultInstance()) return this;
        // type overwrites this builder's value only when other has it set. The event fields are
        // appended.
        if (other.hasType()) {
          setType(other.getType());
        }
        if (!other.eventFields_.isEmpty()) {
          if (result.eventFields_.isEmpty()) {
            result.eventFields_ = new java.util.ArrayList<EventFieldBuffer>();
          }
          result.eventFields_.addAll(other.eventFields_);
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }
      
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder(
            this.getUnknownFields());
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              this.setUnknownFields(unknownFields.build());
              return this;
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                this.setUnknownFields(unknownFields.build());
                return this;
              }
              break;
            }
            // Tag 10 = (1 << 3) | 2, the length-delimited string field 1. If the tag appears more
            // than once, the last value wins.
            case 10: {
              setType(input.readString());
              break;
            }
            // Tag 18 = (2 << 3) | 2. Each occurrence appends one EventFieldBuffer.
            case 18: {
              EventFieldBuffer.Builder subBuilder = EventFieldBuffer.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              addEventFields(subBuilder.buildPartial());
              break;
            }
          }
        }
      }
      
      
      // optional string type = 1;
      public boolean hasType() {
        return result.hasType();
      }
      public String getType() {
        return result.getType();
      }
      /**
       * Sets hasType even when the value equals the default, so writeTo still emits it. Null is
       * rejected.
       */
      public Builder setType(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  result.hasType = true;
        result.type_ = value;
        return this;
      }
      /**
       * hasType is the only record of whether type was set. Resetting it makes writeTo omit the
       * field.
       */
      public Builder clearType() {
        result.hasType = false;
        result.type_ = getDefaultInstance().getType();
        return this;
      }
      
      // repeated .events.EventFieldBuffer event_fields = 2;
      public List<EventFieldBuffer> getEventFieldsList() {
        return java.util.Collections.unmodifiableList(result.eventFields_);
      }
      public int getEventFieldsCount() {
        return result.getEventFieldsCount();
      }
      public EventFieldBuffer getEventFields(int index) {
        return result.getEventFields(index);
      }
      public Builder setEventFields(int index, EventFieldBuffer value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.eventFields_.set(index, value);
        return this;
      }
      public Builder setEventFields(int index, EventFieldBuffer.Builder builderForValue) {
        result.eventFields_.set(index, builderForValue.build());
        return this;
      }
      public Builder addEventFields(EventFieldBuffer value) {
        if (value == null) {
          throw new NullPointerException();
        }
        if (result.eventFields_.isEmpty()) {
          result.eventFields_ = new java.util.ArrayList<EventFieldBuffer>();
        }
        result.eventFields_.add(value);
        return this;
      }
      public Builder addEventFields(EventFieldBuffer.Builder builderForValue) {
        if (result.eventFields_.isEmpty()) {
          result.eventFields_ = new java.util.ArrayList<EventFieldBuffer>();
        }
        result.eventFields_.add(builderForValue.build());
        return this;
      }
      public Builder addAllEventFields(
          Iterable<? extends EventFieldBuffer> values) {
        if (result.eventFields_.isEmpty()) {
          result.eventFields_ = new java.util.ArrayList<EventFieldBuffer>();
        }
        super.addAll(values, result.eventFields_);
        return this;
      }
      public Builder clearEventFields() {
        result.eventFields_ = java.util.Collections.emptyList();
        return this;
      }
    }
    
    static {
      EventsProtocolBuffers.getDescriptor();
      EventsProtocolBuffers.internalForceInit();
    }
  }
  
  public static final class EventFieldBuffer extends
      GeneratedMessage {
    // Use EventFieldBuffer.newBuilder() to construct.
    private EventFieldBuffer() {}
    
    private static final EventFieldBuffer defaultInstance = new EventFieldBuffer();
    public static EventFieldBuffer getDefaultInstance() { return defaultInstance; }
    
    public EventFieldBuffer getDefaultInstanceForType() { return defaultInstance; }
    
    public static final Descriptors.Descriptor getDescriptor() {
      return EventsProtocolBuffers.internal_static_events_EventFieldBuffer_descriptor;
    }
    
    protected FieldAccessorTable internalGetFieldAccessorTable() {
      return EventsProtocolBuffers.internal_static_events_EventFieldBuffer_fieldAccessorTable;
    }
    
    // optional string field_name = 1;
    public static final int FIELD_NAME_FIELD_NUMBER = 1;
    private boolean hasFieldName;
    private String fieldName_ = "";
    public boolean hasFieldName() { return hasFieldName; }
    public String getFieldName() { return fieldName_; }
    
    // optional bytes field_value = 2;
    public static final int FIELD_VALUE_FIELD_NUMBER = 2;
    /**
     * Starts as ByteString.EMPTY. hasFieldValue, not the content, tells whether the field was set.
     */
    private boolean hasFieldValue;
    private ByteString fieldValue_ = ByteString.EMPTY;
    public boolean hasFieldValue() { return hasFieldValue; }
    public ByteString getFieldValue() { return fieldValue_; }
    
    public final boolean isInitialized() {
      
      return true;
    }
    
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      if (hasFieldName()) {
        output.writeString(1, getFieldName());
      }
      if (hasFieldValue()) {
        output.writeBytes(2, getFieldValue());
      }
      getUnknownFields().writeTo(output);
    }
    
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      if (hasFieldName()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(1, getFieldName());
      }
      if (hasFieldValue()) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(2, getFieldValue());
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }
    
    public static EventFieldBuffer parseFrom(ByteString data)
        throws InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
    }
    public static EventFieldBuffer parseFrom(ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
               .buildParsed();
    }
    public static EventFieldBuffer parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
    }
    public static EventFieldBuffer parseFrom(byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
               .buildParsed();
    }
    public static EventFieldBuffer parseFrom(InputStream input)
        throws IOException {
      return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
    }
    public static EventFieldBuffer parseFrom(InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return ((Builder) newBuilder().mergeFrom(input, extensionRegistry))
               .buildParsed();
    }
    public static EventFieldBuffer parseDelimitedFrom(InputStream input)
        throws IOException {
      return ((Builder) newBuilder().mergeDelimitedFrom(input)).buildParsed();
    }
    public static EventFieldBuffer parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return ((Builder) newBuilder().mergeDelimitedFrom(input, extensionRegistry))
               .buildParsed();
    }
    public static EventFieldBuffer parseFrom(CodedInputStream input)
        throws IOException {
      return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
    }
    public static EventFieldBuffer parseFrom(CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(EventFieldBuffer prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    public static final class Builder extends
        GeneratedMessage.Builder<Builder> {
      private EventFieldBuffer result;
      
      // Construct using EventFieldBuffer.newBuilder()
      private Builder() {}
      
      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new EventFieldBuffer();
        return builder;
      }
      
      protected EventFieldBuffer internalGetResult() {
        return result;
      }
      
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new EventFieldBuffer();
        return this;
      }
      
      public Builder clone() {
        return create().mergeFrom(result);
      }
      
      public Descriptors.Descriptor getDescriptorForType() {
        return EventFieldBuffer.getDescriptor();
      }
      
      public EventFieldBuffer getDefaultInstanceForType() {
        return EventFieldBuffer.getDefaultInstance();
      }
      
      public boolean isInitialized() {
        return result.isInitialized();
      }
      public EventFieldBuffer build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }
      
      private EventFieldBuffer buildParsed()
          throws InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }
      
      /**
       * There are no repeated fields, so there are no lists to freeze. The message is handed over
       * and the builder is spent.
       */
      public EventFieldBuffer buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        EventFieldBuffer returnMe = result;
        result = null;
        return returnMe;
      }
      
      public Builder mergeFrom(Message other) {
        if (other instanceof EventFieldBuffer) {
          return mergeFrom((EventFieldBuffer)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }
      
      public Builder mergeFrom(EventFieldBuffer other) {
        if (other == EventFieldBuffer.getDefaultInstance()) return this;
        // Each field is copied only if set in other, so unset fields never clear values already in
        // this builder.
        if (other.hasFieldName()) {
          setFieldName(other.getFieldName());
        }
        if (other.hasFieldValue()) {
          setFieldValue(other.getFieldValue());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }
      
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder(
            this.getUnknownFields());
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              this.setUnknownFields(unknownFields.build());
              return this;
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                this.setUnknownFields(unknownFields.build());
                return this;
              }
              break;
            }
            // Tag 10 = (1 << 3) | 2, the string field 1. The last occurrence wins.
            case 10: {
              setFieldName(input.readString());
              break;
            }
            // Tag 18 = (2 << 3) | 2, the bytes field 2. A later occurrence replaces an earlier
            // one.
            case 18: {
              setFieldValue(input.readBytes());
              break;
            }
          }
        }
      }
      
      
      // optional string field_name = 1;
      public boolean hasFieldName() {
        return result.hasFieldName();
      }
      public String getFieldName() {
        return result.getFieldName();
      }
      public Builder setFieldName(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  result.hasFieldName = true;
        result.fieldName_ = value;
        return this;
      }
      public Builder clearFieldName() {
        result.hasFieldName = false;
        result.fieldName_ = getDefaultInstance().getFieldName();
        return this;
      }
      
      // optional bytes field_value = 2;
      public boolean hasFieldValue() {
        return result.hasFieldValue();
      }
      public ByteString getFieldValue() {
        return result.getFieldValue();
      }
      /**
       * The ByteString is stored as given. ByteString is immutable, so the message cannot be
       * changed through it afterwards.
       */
      public Builder setFieldValue(ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  result.hasFieldValue = true;
        result.fieldValue_ = value;
        return this;
      }
      public Builder clearFieldValue() {
        result.hasFieldValue = false;
        result.fieldValue_ = getDefaultInstance().getFieldValue();
        return this;
      }
    }
    
    static {
      EventsProtocolBuffers.getDescriptor();
      EventsProtocolBuffers.internalForceInit();
    }
  }
  
  /**
   * Set only by the assigner below during class initialization; null until then.
   */
  private static Descriptors.Descriptor
    internal_static_events_EventFieldBuffer_descriptor;
  private static
    GeneratedMessage.FieldAccessorTable
      internal_static_events_EventFieldBuffer_fieldAccessorTable;
  private static Descriptors.Descriptor
    internal_static_events_EventBuffer_descriptor;
  private static
    GeneratedMessage.FieldAccessorTable
      internal_static_events_EventBuffer_fieldAccessorTable;
  private static Descriptors.Descriptor
    internal_static_events_EventsBuffer_descriptor;
  private static
    GeneratedMessage.FieldAccessorTable
      internal_static_events_EventsBuffer_fieldAccessorTable;
  
  public static Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static Descriptors.FileDescriptor
      descriptor;
  static {
    // The serialized file descriptor, split into concatenated string literals. The message
    // descriptors are built from these bytes, so they must stay exactly as they are.
    String[] descriptorData = {
      "\n\014events.proto\022\006events\";\n\020EventFieldBuff" +
      "er\022\022\n\nfield_name\030\001 \001(\t\022\023\n\013field_value\030\002 " +
      "\001(\014\"K\n\013EventBuffer\022\014\n\004type\030\001 \001(\t\022.\n\014even" +
      "t_fields\030\002 \003(\0132\030.events.EventFieldBuffer" +
      "\"c\n\014EventsBuffer\022\"\n\005event\030\001 \003(\0132\023.events" +
      ".EventBuffer\022/\n\rshared_fields\030\002 \003(\0132\030.ev" +
      "ents.EventFieldBufferB9\n\036com.medio.servi" +
      "ces.event.protoB\025EventsProtocolBuffersH\001"
    };
    // Runs once the file descriptor is built. It stores the root, then each message's descriptor
    // and accessor table, in the static fields above.
    Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
        public ExtensionRegistry assignDescriptors(
            Descriptors.FileDescriptor root) {
          descriptor = root;
          // The indexes 0, 1 and 2 follow the order in which the message types appear in
          // descriptorData. A wrong index binds a class to another message's descriptor.
          internal_static_events_EventFieldBuffer_descriptor =
            getDescriptor().getMessageTypes().get(0);
          // The camel-case field names, in field-number order. The accessor table uses them to
          // find each field's accessor methods on the message and builder classes.
          internal_static_events_EventFieldBuffer_fieldAccessorTable = new
            GeneratedMessage.FieldAccessorTable(
              internal_static_events_EventFieldBuffer_descriptor,
              new String[] { "FieldName", "FieldValue", },
              EventFieldBuffer.class,
              EventFieldBuffer.Builder.class);
          internal_static_events_EventBuffer_descriptor =
            getDescriptor().getMessageTypes().get(1);
          internal_static_events_EventBuffer_fieldAccessorTable = new
            GeneratedMessage.FieldAccessorTable(
              internal_static_events_EventBuffer_descriptor,
              new String[] { "Type", "EventFields", },
              EventBuffer.class,
              EventBuffer.Builder.class);
          internal_static_events_EventsBuffer_descriptor =
            getDescriptor().getMessageTypes().get(2);
          internal_static_events_EventsBuffer_fieldAccessorTable = new
            GeneratedMessage.FieldAccessorTable(
              internal_static_events_EventsBuffer_descriptor,
              new String[] { "Event", "SharedFields", },
              EventsBuffer.class,
              EventsBuffer.Builder.class);
          // No extensions are declared, so there is no registry to return.
          return null;
        }
      };
    // The empty array means this file depends on no other descriptor files.
    Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new Descriptors.FileDescriptor[] {
        }, assigner);
  }
  
  /**
   * The body is empty. Calling it only makes sure the class's static initializer has run.
   */
  public static void internalForceInit() {}
}
