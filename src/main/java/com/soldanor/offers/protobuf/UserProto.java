/*
 * Maps a user profile between its protobuf message and the model object. Reading copies each set
 * scalar field and turns the birth date text into a Date through the base class's FORMAT. It also
 * rebuilds collections: region ids become Region objects, name/value attributes become a map, and
 * category ids become UserCategory objects tied back to this user. Writing reverses this, skipping
 * nulls and entries without ids. The nested request state goes through RequestStateProto both
 * ways.
 */
package com.soldanor.offers.protobuf;

import com.soldanor.offers.model.Gender;
import com.soldanor.offers.model.Region;
import com.soldanor.offers.model.User;
import com.soldanor.offers.model.UserCategory;
import com.soldanor.services.offers.proto.OffersProtocolBuffers;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class UserProto extends AbstractProtobufferSerializable<OffersProtocolBuffers.User, User> {

    @Override
    public User fromProtocolBuffer(InputStream input) throws IOException {
        OffersProtocolBuffers.User src = OffersProtocolBuffers.User.parseFrom(input);
        return fromProtocolBufferClass(src);
    }

    @Override
    public User fromProtocolBufferClass(OffersProtocolBuffers.User src) throws IOException {
        User user = new User();

        if (src.hasBirthDate()) {
			// Both a parse failure and a NullPointerException from parsing become an IOException,
			// so callers only handle the one checked type the method declares.
			try {
				if (src.hasBirthDate()) {
					user.setBirthDate(FORMAT.get().parse(src.getBirthDate()));
				}
			} catch (ParseException e) {
				throw new IOException("Invalid formatting of a time range attribute.");
			} catch (NullPointerException e) {
				throw new IOException("Invalid formatting of a time range attribute.");
			}
        }

        if (src.hasGender()) {
          // ANY and any value the switch does not list both end up as Gender.ANY, so a set gender
          // field always yields a non-null model gender.
          switch (src.getGender()) {
			case FEMALE:
				user.setGender(Gender.FEMALE);
				break;
			case MALE:
				user.setGender(Gender.MALE);
				break;
			case ANY:
				user.setGender(Gender.ANY);
				break;
			default:
				user.setGender(Gender.ANY);
				break;
          }
        }

        // Each repeated field is copied only when non-empty, so an empty list in the message
        // leaves the model's collection untouched instead of replacing it with an empty one.
        if (src.getHomeRegionCount() > 0) {
            List<Region> homeRegions = new ArrayList<Region>(src.getHomeRegionCount());

            for (String city : src.getHomeRegionList()) {
            	homeRegions.add(new Region(city));
            }

            user.setHomeRegions(homeRegions);
        }

        if (src.hasId()) {
          user.setId(src.getId());
        }

        if (src.getAttributeCount() > 0) {
            Map<String, String> attributes = new HashMap<String, String>();

            for (OffersProtocolBuffers.Attribute attrProto : src.getAttributeList()) {
              // Attributes lacking a name or a value are dropped, and a name that repeats keeps
              // its last value because HashMap.put overwrites.
              if (attrProto.hasName() && attrProto.hasValue()) {
                attributes.put(attrProto.getName(), attrProto.getValue());
              }
            }

            user.setAttributes(attributes);
        }

        if (src.getTagsCount() > 0) {
            List<String> tags = new ArrayList<String>(src.getTagsCount());

            for (String tag : src.getTagsList()) {
            	tags.add(tag);
            }

            user.setTags(tags);
        }

		if (src.hasEmail()) {
			user.setEmail(src.getEmail());
		}

		if (src.hasPassword()) {
			user.setPassword(src.getPassword());
		}

		if (src.hasFacebookId()) {
			user.setFacebookId(src.getFacebookId());
		}

		if (src.hasAnonymousId()) {
			user.setAnonymousId(src.getAnonymousId());
		}

		if (src.hasFirstName()) {
			user.setFirstName(src.getFirstName());
		}

		if (src.hasLastName()) {
			user.setLastName(src.getLastName());
		}

		if (src.getCategoryIdCount() > 0) {
		  List<UserCategory> cats = new ArrayList<UserCategory>(src.getCategoryIdCount());
		  for (String catId : src.getCategoryIdList()) {
		    // Each category gets the user under construction as its owner along with the id, so
		    // the user object must exist before this loop, which it does.
		    cats.add(new UserCategory(user, catId));
		  }
	      user.setCategories(cats);
        }

        if (src.hasRequestState()) {
          user.setRequestState(new RequestStateProto().fromProtocolBufferClass(src.getRequestState()));
        }

        return user;
    }

    @Override
    protected OffersProtocolBuffers.User innerToProtocolBufferBuilder(User obj) {
        OffersProtocolBuffers.User.Builder proto = OffersProtocolBuffers.User.newBuilder();

        if (obj.getId() != null) {
          proto.setId(obj.getId());
        }

        if (obj.getBirthDate() != null) {
        	// The birth date is formatted with the same FORMAT used when reading, so a date read
        	// from a message writes back in the same text layout.
        	proto.setBirthDate(FORMAT.get().format(obj.getBirthDate()));
        }

        if (obj.getGender() != null) {
        	// Only FEMALE and MALE are written. A model gender of ANY sends no field, and reading
        	// then leaves the gender unset rather than ANY, so ANY does not survive a round trip.
        	if (Gender.FEMALE.equals(obj.getGender())) {
        		proto.setGender(OffersProtocolBuffers.Gender.FEMALE);
        	} else if (Gender.MALE.equals(obj.getGender())) {
        		proto.setGender(OffersProtocolBuffers.Gender.MALE);
        	}
        }

        Collection<Region> homeRegions = obj.getHomeRegions();

        if (homeRegions != null && !homeRegions.isEmpty()) {
        	for (Region r : homeRegions) {
        	  // Regions without an id are skipped; for example, regions with ids "a" and null
        	  // write only "a".
        	  if (r.getId() != null) {
        	    proto.addHomeRegion(r.getId());
        	  }
        	}
        }

        Map<String, String> attributes = obj.getAttributes();

        if (attributes != null && !attributes.isEmpty()) {
        	for (Map.Entry<String, String> entry : attributes.entrySet()) {
        		OffersProtocolBuffers.Attribute.Builder attrProto = OffersProtocolBuffers.Attribute.newBuilder();
        		// Keys and values must be non-null here, because the generated protobuf setters
        		// reject null rather than skip it.
        		attrProto.setName(entry.getKey());
        		attrProto.setValue(entry.getValue());
        		proto.addAttribute(attrProto);
        	}
        }

        Collection<String> tags = obj.getTags();

        if (tags != null && !tags.isEmpty()) {
        	for (String tag : tags) {
        		proto.addTags(tag);
        	}
        }

        if (obj.getEmail() != null) {
          proto.setEmail(obj.getEmail());
        }

        if (obj.getPassword() != null) {
          proto.setPassword(obj.getPassword());
        }

        if (obj.getFacebookId() != null) {
          proto.setFacebookId(obj.getFacebookId());
        }

        if (obj.getAnonymousId() != null) {
          proto.setAnonymousId(obj.getAnonymousId());
        }

        if (obj.getFirstName() != null) {
          proto.setFirstName(obj.getFirstName());
        }

        if (obj.getLastName() != null) {
          proto.setLastName(obj.getLastName());
        }

        // Unlike regions and tags, this has no emptiness check, because looping over an empty
        // collection adds nothing; categories with a null id are skipped.
        if (obj.getCategories() != null) {
          for (UserCategory cat : obj.getCategories()) {
            if (cat.getCategoryId() != null) {
              proto.addCategoryId(cat.getCategoryId());
            }
          }
        }

        if (obj.getRequestState() != null) {
          proto.setRequestState(new RequestStateProto().toProtocolBufferBuilder(obj.getRequestState()));
        }

        return proto.build();
    }
}
