/*
 * Converts offers in both directions between the generated protocol buffer Offer message and the
 * model Offer. Decoding parses a stream, or takes an already parsed message, and copies each field
 * the message reports as present into a new model object. Encoding walks the model's non-null
 * getters into a fresh builder and builds it. Nested values such as text, money, regions,
 * locations, age ranges, time range, merchant and source go to their own converter classes, and
 * option offers recurse through new OfferProto instances. Dates travel as strings, formatted and
 * parsed with the base class's FORMAT, and each enum is mapped case by case with a fallback
 * constant for unmatched values.
 */
package com.soldanor.offers.protobuf;

import com.soldanor.offers.model.CodeType;
import com.soldanor.offers.model.Gender;
import com.soldanor.offers.model.IntegerRange;
import com.soldanor.offers.model.Location;
import com.soldanor.offers.model.OfferAttribute;
import com.soldanor.offers.model.OfferCategory;
import com.soldanor.offers.model.OfferState;
import com.soldanor.offers.model.OfferType;
import com.soldanor.offers.model.TargetMode;
import com.soldanor.services.offers.proto.OffersProtocolBuffers.Attribute;
import com.soldanor.services.offers.proto.OffersProtocolBuffers.Offer;
import com.soldanor.services.offers.proto.OffersProtocolBuffers.Region;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Both generic arguments are types named Offer. The imported short name Offer always means the
 * wire message, so the model type is written fully qualified throughout, and the same holds for
 * Region, Location and IntegerRange in the loops below.
 */
public final class OfferProto extends AbstractProtobufferSerializable<Offer, com.soldanor.offers.model.Offer> {
	
	public OfferProto() {
		super();
	}

	/**
	 * Convert the data from protocol buffer to client data
	 * 
	 * @param is the stream holding the protocol buffer data
	 * @return the client data
	 */
	public com.soldanor.offers.model.Offer fromProtocolBuffer(InputStream is) throws IOException {
		// parseFrom reads the stream as one message, and malformed bytes fail with an IOException
		// before any model object is created.
		Offer src = Offer.parseFrom(is);
		return fromProtocolBufferClass(src);
	}
	
	/**
	 * Builds the model from a parsed message. A field absent from the message never reaches a
	 * setter, so the model keeps whatever its no-argument constructor left there. The only failure
	 * raised for bad content is the IllegalArgumentException from date parsing further down.
	 */
	public com.soldanor.offers.model.Offer fromProtocolBufferClass(Offer src) throws IOException {
		com.soldanor.offers.model.Offer offer = new com.soldanor.offers.model.Offer();

		if ( src.hasDescription() ) {
			com.soldanor.offers.model.Text txt = new TextProto().fromProtocolBufferClass(src.getDescription());
			offer.setDescription(txt);
		}

		// The discount amount and discount percent are copied independently, and nothing here
		// requires that only one of them is present.
		if ( src.hasDiscountAmount() ) {
			com.soldanor.offers.model.CurrencyValue discAmt = new CurrencyValueProto().fromProtocolBufferClass(src.getDiscountAmount());
			offer.setDiscountAmount(discAmt);
		}

		if ( src.hasDiscountPercent() ) {
			offer.setDiscountPercent(src.getDiscountPercent());
		}

		if ( src.hasScore() ) {
			offer.setScore(src.getScore());
		}

		if ( src.hasId() ) {
			offer.setId(src.getId());
		}

		if ( src.hasImageUri() ) {
			offer.setOfferImageURI(src.getImageUri());
		}

		if ( src.hasMaxRedemptions() ) {
			offer.setMaxRedeemed(src.getMaxRedemptions());
		}

		// A repeated field is copied only when it holds at least one element, so an empty repeated
		// field leaves the model's list untouched instead of setting an empty one. Each option is
		// itself a full Offer message, decoded by a fresh OfferProto, so options may carry options
		// of their own.
		if ( src.getOptionsCount() > 0 ) {
			List<com.soldanor.offers.model.Offer> options = new ArrayList<com.soldanor.offers.model.Offer>(src.getOptionsCount());
			
			for ( Offer o : src.getOptionsList() ) {
				com.soldanor.offers.model.Offer opt = new OfferProto().fromProtocolBufferClass(o);
				options.add(opt);
			}
			
			offer.setOptions(options);
		}

		if ( src.getCategoriesCount() > 0 ) {
			List<OfferCategory> categories = new ArrayList<OfferCategory>(src.getCategoriesCount());
			
			for ( String c : src.getCategoriesList() ) {
				// Each category string is wrapped in an OfferCategory that points back at the
				// offer under construction, which is why the offer object is created before any
				// field is copied.
				OfferCategory cat = new OfferCategory(offer, c);
				categories.add(cat);
			}
			
			offer.setCategories(categories);
		}

		if ( src.hasPrice() ) {
			com.soldanor.offers.model.CurrencyValue price = new CurrencyValueProto().fromProtocolBufferClass(src.getPrice());
			offer.setPrice(price);
		}

		if ( src.hasPurchaseUri() ) {
			offer.setPurchaseURI(src.getPurchaseUri());
		}

		if ( src.hasRedeemed() ) {
			offer.setRedeemed(src.getRedeemed());
		}

		// Region, location and age-range lists are rebuilt element by element with their own
		// converters, keeping the order of the wire list.
		if ( src.getRegionsCount() > 0 ) {
			List<com.soldanor.offers.model.Region> regions = new ArrayList<com.soldanor.offers.model.Region>(src.getRegionsCount());
			
			for ( Region r : src.getRegionsList() ) {
				com.soldanor.offers.model.Region reg = new RegionProto().fromProtocolBufferClass(r);
				regions.add(reg);
			}
			
			offer.setRegions(regions);
		}

		if ( src.hasSource() ) {
			com.soldanor.offers.model.Source source = new SourceProto().fromProtocolBufferClass(src.getSource());
			offer.setSource(source);
		}

		if ( src.hasState() ) {
			// States map name for name. Any value not listed falls to the default branch and
			// decodes as PENDING rather than failing, so an unrecognised state silently becomes
			// pending.
			switch ( src.getState() ) {
				case ACTIVE:
					offer.setState(OfferState.ACTIVE);
					break;
				case EXPIRED:
					offer.setState(OfferState.EXPIRED);
					break;
				case PAUSED:
					offer.setState(OfferState.PAUSED);
					break;
				case PENDING:
					offer.setState(OfferState.PENDING);
					break;
				case SOLD_OUT:
					offer.setState(OfferState.SOLD_OUT);
					break;
				case TERMINATED:
					offer.setState(OfferState.TERMINATED);
					break;
				default:
					offer.setState(OfferState.PENDING);
					break;
			}
		}
		
		if ( src.hasOfferType() ) {
			// Offer type has two named cases, and any other value decodes as POS.
			switch ( src.getOfferType() ) {
				case PREPAID:
					offer.setOfferType(OfferType.PREPAID);
					break;
				case POS:
					offer.setOfferType(OfferType.POS);
					break;
				default:
					offer.setOfferType(OfferType.POS);
					break;
			}
		}
		
		// Tags are copied into a new ArrayList sized to the tag count, so the model's list is
		// separate from the message's own list.
		if ( src.getTagsCount() > 0 ) {
			List<String> tags = new ArrayList<String>(src.getTagsCount());
			
			for ( String t : src.getTagsList() ) {
				tags.add(t);
			}
			
			offer.setTags(tags);
		}
		
		if ( src.getLocationsCount() > 0 ) {
			List<Location> locations = new ArrayList<Location>(src.getLocationsCount());
			
			for ( com.soldanor.services.offers.proto.OffersProtocolBuffers.Location l : src.getLocationsList() ) {
				Location loc = new LocationProto().fromProtocolBufferClass(l);
				locations.add(loc);
			}
			
			offer.setLocations(locations);
		}
		
		if ( src.hasTimeRange() ) {
			com.soldanor.offers.model.TimeRange t = new TimeRangeProto().fromProtocolBufferClass(src.getTimeRange());
			offer.setTimeRange(t);
		}
		
		if ( src.getAgeRangesCount() > 0 ) {
			List<IntegerRange> ranges = new ArrayList<IntegerRange>(src.getAgeRangesCount());
			
			for ( com.soldanor.services.offers.proto.OffersProtocolBuffers.IntegerRange l : src.getAgeRangesList() ) {
				IntegerRange r = new IntegerRangeProto().fromProtocolBufferClass(l);
				ranges.add(r);
			}
			
			offer.setTargetAgeRanges(ranges);
		}
		
		if ( src.hasTitle() ) {
			com.soldanor.offers.model.Text txt = new TextProto().fromProtocolBufferClass(src.getTitle());
			offer.setTitle(txt);
		}
		
		if ( src.hasValue() ) {
			com.soldanor.offers.model.CurrencyValue value = new CurrencyValueProto().fromProtocolBufferClass(src.getValue());
			offer.setValue(value);
		}
		
		if ( src.hasFee() ) {
			com.soldanor.offers.model.CurrencyValue fee = new CurrencyValueProto().fromProtocolBufferClass(src.getFee());
			offer.setFee(fee);
		}
		
		if ( src.hasLongDescription() ) {
			com.soldanor.offers.model.Text longTxt = new TextProto().fromProtocolBufferClass(src.getLongDescription());
			offer.setLongDescription(longTxt);
		}
		
		if ( src.hasMerchant() ) {
			com.soldanor.offers.model.Merchant merchant = new MerchantProto().fromProtocolBufferClass(src.getMerchant());
			offer.setMerchant(merchant);
		}
		
		if ( src.hasTipped() ) {
			offer.setTipped(src.getTipped());
		}
		
		if ( src.hasLimitedQuantity() ) {
			offer.setLimitedQuantity(src.getLimitedQuantity());
		}
		
		if ( src.hasTippingPoint() ) {
			offer.setTippingPoint(src.getTippingPoint());
		}
		
		// All three dates share one try block. The first string that FORMAT cannot parse aborts
		// the whole decode with an IllegalArgumentException that keeps the ParseException as its
		// cause. The partly filled offer is then discarded and never returned.
		try {
			if ( src.hasTippedDate() ) {
				// FORMAT is supplied by the base class, and its get() is called for each date
				// rather than held in a local variable.
				offer.setTippedDate(FORMAT.get().parse(src.getTippedDate()));
			}
			
			if ( src.hasCreationDate() ) {
				offer.setCreationDate(FORMAT.get().parse(src.getCreationDate()));
			}
			
			if ( src.hasExpirationDate() ) {
				offer.setExpirationDate(FORMAT.get().parse(src.getExpirationDate()));
			}
		} catch ( ParseException pe ) {
			throw new IllegalArgumentException("Failed to parse date in protocol buffer Offer message", pe);
		}
		
		if ( src.hasRemainingQuantity() ) {
			offer.setRemainingQuantity(src.getRemainingQuantity());
		}
		
		if ( src.hasLargeImageUri() ) {
			offer.setLargeImageURI(src.getLargeImageUri());
		}
		
		if ( src.hasSmallImageUri() ) {
			offer.setSmallImageURI(src.getSmallImageUri());
		}
		
		if ( src.hasGiftLimit() ) {
			offer.setGiftLimit(src.getGiftLimit());
		}
		
		if ( src.hasCampaignId() ) {
			offer.setCampaignId(src.getCampaignId());
		}
		
		if ( src.hasIssued() ) {
			offer.setIssued(src.getIssued());
		}
		
		if ( src.hasMaxIssued() ) {
			offer.setMaxIssued(src.getMaxIssued());
		}
		
		if ( src.hasMinimumPurchase() ) {
			offer.setMinimumPurchase(src.getMinimumPurchase());
		}
		
		if ( src.hasOrganizationId() ) {
			offer.setOrganizationId(src.getOrganizationId());
		}
		
		if ( src.hasRichCreativeUri() ) {
			offer.setRichCreativeURI(src.getRichCreativeUri());
		}
		
		if ( src.hasStored() ) {
			offer.setStored(src.getStored());
		}
		
		if ( src.hasCode() ) {
			offer.setCode(src.getCode());
		}
		
		if ( src.hasCodeType() ) {
			// Every code type is mapped by name, and an unlisted value decodes as NONE.
			switch ( src.getCodeType() ) {
				case NONE:
					offer.setCodeType(CodeType.NONE);
					break;
				case QR:
					offer.setCodeType(CodeType.QR);
					break;
				case TEXT:
					offer.setCodeType(CodeType.TEXT);
					break;
				case PDF_417:
					offer.setCodeType(CodeType.PDF_417);
					break;
				case DATA_MATRIX:
					offer.setCodeType(CodeType.DATA_MATRIX);
					break;
				case CODE_128:
					offer.setCodeType(CodeType.CODE_128);
					break;
				case CODE_39:
					offer.setCodeType(CodeType.CODE_39);
					break;
				case UPC_A:
					offer.setCodeType(CodeType.UPC_A);
					break;
				default:
					offer.setCodeType(CodeType.NONE);
					break;
			}
		}
		
		if ( src.hasTargetMode() ) {
			// The wire constant TARGET_NONE corresponds to the model's NONE. The encoder below
			// uses the same pairing in reverse, and an unlisted value decodes as NONE.
			switch ( src.getTargetMode() ) {
				case TARGET_NONE:
					offer.setTargetMode(TargetMode.NONE);
					break;
				case MANUAL:
					offer.setTargetMode(TargetMode.MANUAL);
					break;
				case AUTO:
					offer.setTargetMode(TargetMode.AUTO);
					break;
				default:
					offer.setTargetMode(TargetMode.NONE);
					break;
			}
		}
		
		if ( src.hasTargetGender() ) {
			// An unlisted gender decodes as ANY, the same constant used for an explicit ANY.
			switch ( src.getTargetGender() ) {
				case MALE:
					offer.setTargetGender(Gender.MALE);
					break;
				case FEMALE:
					offer.setTargetGender(Gender.FEMALE);
					break;
				case ANY:
					offer.setTargetGender(Gender.ANY);
					break;
				default:
					offer.setTargetGender(Gender.ANY);
					break;
			}
		}
		
		if ( src.hasMerchantName() ) {
			offer.setMerchantName(src.getMerchantName());
		}
		
		if ( src.hasTerms() ) {
			com.soldanor.offers.model.Text txt = new TextProto().fromProtocolBufferClass(src.getTerms());
			offer.setTerms(txt);
		} 
		
		if ( src.hasLogoUri() ) {
			offer.setLogoURI(src.getLogoUri());
		}
		
		// An attribute entry lacking either a name or a value is skipped without error. The count
		// check looks at raw entries, so a message with one attribute that has only a name still
		// gives the model an empty list. As a worked case, two entries, one complete and one with
		// only a name, give a list of one.
		if ( src.getAttributeCount() > 0 ) {
			List<OfferAttribute> attrs = new ArrayList<OfferAttribute>(src.getAttributeCount());
			
			for ( com.soldanor.services.offers.proto.OffersProtocolBuffers.Attribute a : src.getAttributeList() ) {
				if ( a.hasName() && a.hasValue() ) {
					OfferAttribute attr = new OfferAttribute(offer, a.getName(), a.getValue());
					attrs.add(attr);
				}
			}
			
			offer.setAttributes(attrs);
		}
		
		// Only fields present in the message have been set, so absent numbers and strings stay at
		// the model's defaults.
		return offer;
	}
	
	/**
	 * Despite the name, this returns the built message, not a builder. Each model field is
	 * null-checked, and a null or empty collection leaves the wire field unset, so decoding it
	 * later leaves the model field untouched as well.
	 */
	protected Offer innerToProtocolBufferBuilder(com.soldanor.offers.model.Offer offer) {
		Offer.Builder offerProto = Offer.newBuilder();

		if ( offer.getDescription() != null ) {
			offerProto.setDescription(new TextProto().toProtocolBufferBuilder(offer.getDescription()));
		}

		if ( offer.getDiscountAmount() != null ) {
			offerProto.setDiscountAmount(new CurrencyValueProto().toProtocolBufferBuilder(offer.getDiscountAmount()));
		}

		if ( offer.getDiscountPercent() != null ) {
			offerProto.setDiscountPercent(offer.getDiscountPercent());
		}

		// The expiration date is formatted with the same FORMAT the decoder parses with. A round
		// trip keeps only what FORMAT's pattern writes out, and anything finer than the pattern is
		// lost.
		if ( offer.getExpirationDate() != null ) {
			offerProto.setExpirationDate(FORMAT.get().format(offer.getExpirationDate()));
		}

		if ( offer.getId() != null ) {
			offerProto.setId(offer.getId());
		}

		if ( offer.getOfferImageURI() != null ) {
			offerProto.setImageUri(offer.getOfferImageURI());
		}

		if ( offer.getMaxRedeemed() != null ) {
			offerProto.setMaxRedemptions(offer.getMaxRedeemed());
		}
		
		if ( offer.getRequiredMinimum() != null && offer.getRedeemed() != null ) {
			offerProto.setTipped( offer.getRedeemed().intValue() >= offer.getRequiredMinimum().intValue() );
		}
		
		if ( offer.getTerms() != null ) {
			offerProto.setTerms(new TextProto().toProtocolBufferBuilder(offer.getTerms()));
		}
		
		// Each option is encoded by a fresh OfferProto through the base class's
		// toProtocolBufferBuilder and appended in list order.
		if ( offer.getOptions() != null && ! offer.getOptions().isEmpty() ) {
			for ( com.soldanor.offers.model.Offer o : offer.getOptions() ) {
				offerProto.addOptions(new OfferProto().toProtocolBufferBuilder(o));
			}
		}
		
		if ( offer.getCategories() != null && ! offer.getCategories().isEmpty() ) {
			for ( OfferCategory cat : offer.getCategories() ) {
				// Only the category id is sent. The link from a category back to its offer is
				// rebuilt on decoding by wrapping each id in a new OfferCategory.
				offerProto.addCategories(cat.getCategoryId());
			}
		}
		
		if ( offer.getPrice() != null ) {
			offerProto.setPrice(new CurrencyValueProto().toProtocolBufferBuilder(offer.getPrice()));
		}
		
		if ( offer.getFee() != null ) {
			offerProto.setFee(new CurrencyValueProto().toProtocolBufferBuilder(offer.getFee()));
		}
		
		if ( offer.getPurchaseURI() != null ) {
			offerProto.setPurchaseUri(offer.getPurchaseURI());
		}
		
		if ( offer.getRedeemed() != null ) {
			offerProto.setRedeemed(offer.getRedeemed());
		}
		
		if ( offer.getRegions() != null && ! offer.getRegions().isEmpty() ) {
			for (com.soldanor.offers.model.Region r : offer.getRegions() ) {
				offerProto.addRegions(new RegionProto().toProtocolBufferBuilder(r));
			}
		}
		
		if ( offer.getSource() != null ) {
			offerProto.setSource(new SourceProto().toProtocolBufferBuilder(offer.getSource()));
		}
		
		if ( offer.getState() != null ) {
			// This is the reverse of the decoder's state mapping. Any model state not listed is
			// sent as PENDING.
			switch ( offer.getState() ) {
				case ACTIVE:
					offerProto.setState(Offer.State.ACTIVE);
					break;
				case EXPIRED:
					offerProto.setState(Offer.State.EXPIRED);
					break;
				case PAUSED:
					offerProto.setState(Offer.State.PAUSED);
					break;
				case PENDING:
					offerProto.setState(Offer.State.PENDING);
					break;
				case SOLD_OUT:
					offerProto.setState(Offer.State.SOLD_OUT);
					break;
				case TERMINATED:
					offerProto.setState(Offer.State.TERMINATED);
					break;
				default:
					offerProto.setState(Offer.State.PENDING);
					break;
			}
		}
		
		if ( offer.getTags() != null && ! offer.getTags().isEmpty() ) {
			for ( String t : offer.getTags() ) {
				offerProto.addTags(t);
			}
		}
		
		if ( offer.getLocations() != null && ! offer.getLocations().isEmpty() ) {
			for ( Location l : offer.getLocations() ) {
				offerProto.addLocations(new LocationProto().toProtocolBufferBuilder(l));
			}
		}
		
		if ( offer.getTimeRange() != null ) {
			offerProto.setTimeRange(new TimeRangeProto().toProtocolBufferBuilder(offer.getTimeRange()));
		}
		
		if ( offer.getTargetAgeRanges() != null && ! offer.getTargetAgeRanges().isEmpty() ) {
			for ( com.soldanor.offers.model.IntegerRange r : offer.getTargetAgeRanges() ) {
				offerProto.addAgeRanges(new IntegerRangeProto().toProtocolBufferBuilder(r));
			}
		}
		
		if ( offer.getTitle() != null ) {
			offerProto.setTitle(new TextProto().toProtocolBufferBuilder(offer.getTitle()));
		}
		
		if ( offer.getValue() != null ) {
			offerProto.setValue(new CurrencyValueProto().toProtocolBufferBuilder(offer.getValue()));
		}
		
		if ( offer.getLongDescription() != null ) {
			offerProto.setLongDescription(new TextProto().toProtocolBufferBuilder(offer.getLongDescription()));
		}
		
		if ( offer.getMerchant() != null ) {
			offerProto.setMerchant(new MerchantProto().toProtocolBufferBuilder(offer.getMerchant()));
		}
		
		// Tipped and limited quantity are written without a null check. Every encoded message
		// therefore carries both fields, and the decoder's hasTipped and hasLimitedQuantity
		// branches always apply to messages built here.
		offerProto.setTipped( offer.isTipped() );
		offerProto.setLimitedQuantity( offer.isLimitedQuantity() );
		
		if ( offer.getTippingPoint() != null ) {
			offerProto.setTippingPoint( offer.getTippingPoint() );
		}
		
		// The tipped and creation dates use FORMAT like the expiration date above, so the
		// decoder's parse in the shared try block must accept whatever this produces.
		if ( offer.getTippedDate() != null ) {
			offerProto.setTippedDate( FORMAT.get().format(offer.getTippedDate()) );
		}
		
		if ( offer.getCreationDate() != null ) {
			offerProto.setCreationDate( FORMAT.get().format(offer.getCreationDate()) );
		}
		
		if ( offer.getRemainingQuantity() != null ) {
			offerProto.setRemainingQuantity( offer.getRemainingQuantity() );
		}
		
		if ( offer.getLargeImageURI() != null ) {
			offerProto.setLargeImageUri(offer.getLargeImageURI());
		}
		
		if ( offer.getSmallImageURI() != null ) {
			offerProto.setSmallImageUri(offer.getSmallImageURI());
		}
		
		if ( offer.getGiftLimit() != null ) {
			offerProto.setGiftLimit( offer.getGiftLimit() );
		}
		
		if ( offer.getCampaignId() != null ) {
			offerProto.setCampaignId(offer.getCampaignId());
		}
		
		if ( offer.getIssued() != null ) {
			offerProto.setIssued( offer.getIssued() );
		}
		
		if ( offer.getCode() != null ) {
			offerProto.setCode(offer.getCode());
		}
		
		if ( offer.getCodeType() != null ) {
			// This reverses the decoder's code type mapping. NONE is listed explicitly, and the
			// default branch also sends NONE for any other value.
			switch ( offer.getCodeType() ) {
				case QR:
					offerProto.setCodeType( com.soldanor.services.offers.proto.OffersProtocolBuffers.Offer.CodeType.QR );
					break;
				case TEXT:
					offerProto.setCodeType( com.soldanor.services.offers.proto.OffersProtocolBuffers.Offer.CodeType.TEXT );
					break;
				case PDF_417:
					offerProto.setCodeType( com.soldanor.services.offers.proto.OffersProtocolBuffers.Offer.CodeType.PDF_417 );
					break;
				case DATA_MATRIX:
					offerProto.setCodeType( com.soldanor.services.offers.proto.OffersProtocolBuffers.Offer.CodeType.DATA_MATRIX );
					break;
				case CODE_128:
					offerProto.setCodeType( com.soldanor.services.offers.proto.OffersProtocolBuffers.Offer.CodeType.CODE_128 );
					break;
				case CODE_39:
					offerProto.setCodeType( com.soldanor.services.offers.proto.OffersProtocolBuffers.Offer.CodeType.CODE_39 );
					break;
				case UPC_A:
					offerProto.setCodeType( com.soldanor.services.offers.proto.OffersProtocolBuffers.Offer.CodeType.UPC_A );
					break;
				case NONE:
					offerProto.setCodeType( com.soldanor.services.offers.proto.OffersProtocolBuffers.Offer.CodeType.NONE );
					break;
				default:
					offerProto.setCodeType( com.soldanor.services.offers.proto.OffersProtocolBuffers.Offer.CodeType.NONE );
					break;
			}
		}
		
		// Offer type falls back to POS for unlisted values, matching the decoder's fallback.
		if ( offer.getOfferType() != null ) {
			switch ( offer.getOfferType() ) {
				case PREPAID:
					offerProto.setOfferType( com.soldanor.services.offers.proto.OffersProtocolBuffers.Offer.OfferType.PREPAID );
					break;
				case POS:
					offerProto.setOfferType( com.soldanor.services.offers.proto.OffersProtocolBuffers.Offer.OfferType.POS );
					break;
				default:
					offerProto.setOfferType( com.soldanor.services.offers.proto.OffersProtocolBuffers.Offer.OfferType.POS );
					break;
			}
		}
		
		// The model's NONE is sent as the wire constant TARGET_NONE, and any other unlisted mode
		// is sent the same way.
		if ( offer.getTargetMode() != null ) {
			switch ( offer.getTargetMode() ) {
				case NONE:
					offerProto.setTargetMode( com.soldanor.services.offers.proto.OffersProtocolBuffers.Offer.TargetMode.TARGET_NONE );
					break;
				case MANUAL:
					offerProto.setTargetMode( com.soldanor.services.offers.proto.OffersProtocolBuffers.Offer.TargetMode.MANUAL );
					break;
				case AUTO:
					offerProto.setTargetMode( com.soldanor.services.offers.proto.OffersProtocolBuffers.Offer.TargetMode.AUTO );
					break;
				default:
					offerProto.setTargetMode( com.soldanor.services.offers.proto.OffersProtocolBuffers.Offer.TargetMode.TARGET_NONE );
					break;
			}
		}
		
		// Unlisted genders are sent as ANY, matching the decoder's fallback.
		if ( offer.getTargetGender() != null ) {
			switch ( offer.getTargetGender() ) {
				case MALE:
					offerProto.setTargetGender( com.soldanor.services.offers.proto.OffersProtocolBuffers.Gender.MALE );
					break;
				case FEMALE:
					offerProto.setTargetGender( com.soldanor.services.offers.proto.OffersProtocolBuffers.Gender.FEMALE );
					break;
				case ANY:
					offerProto.setTargetGender( com.soldanor.services.offers.proto.OffersProtocolBuffers.Gender.ANY );
					break;
				default:
					offerProto.setTargetGender( com.soldanor.services.offers.proto.OffersProtocolBuffers.Gender.ANY );
					break;
			}
		}
		
		if ( offer.getMaxIssued() != null ) {
			offerProto.setMaxIssued( offer.getMaxIssued() );
		}
		
		if ( offer.getMinimumPurchase() != null ) {
			offerProto.setMinimumPurchase( offer.getMinimumPurchase() );
		}
		
		if ( offer.getOrganizationId() != null ) {
			offerProto.setOrganizationId( offer.getOrganizationId() );
		}
		
		if ( offer.getStored() != null ) {
			offerProto.setStored( offer.getStored() );
		}
		
		if ( offer.getScore() != null ) {
			offerProto.setScore( offer.getScore() );
		}
		
		if ( offer.getRichCreativeURI() != null ) {
			offerProto.setRichCreativeUri( offer.getRichCreativeURI() );
		}
		
		if ( offer.getMerchantName() != null ) {
			offerProto.setMerchantName( offer.getMerchantName() );
		}
		
		if ( offer.getLogoURI() != null ) {
			offerProto.setLogoUri( offer.getLogoURI() );
		}
		
		// Attributes with a null name or a null value are dropped, which matches the decoder's
		// rule that an entry needs both parts. A model list containing only incomplete attributes
		// therefore produces a message with no attributes.
		if ( offer.getAttributes() != null && ! offer.getAttributes().isEmpty() ) {
			for ( OfferAttribute attr : offer.getAttributes() ) {
				if ( attr.getName() != null && attr.getValue() != null ) {
					Attribute.Builder attrProto = Attribute.newBuilder();
					attrProto.setName( attr.getName() );
					attrProto.setValue( attr.getValue() );
					offerProto.addAttribute( attrProto );
				}
			}
		}

		// build() turns the accumulated fields into an immutable generated message.
		return offerProto.build();
	}

	
}
