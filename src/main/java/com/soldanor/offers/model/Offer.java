/*
 * Holds every property of an offer as a mutable bean whose collection fields are insertion-ordered
 * LinkedHashSets. Most collection setters copy their argument and store an immutable empty set
 * when given null. Dates are kept as epoch-millisecond Longs and handed out as fresh Date objects.
 * An instance can instead wrap serialized bytes; it stays unpopulated until unserialize() reads
 * the stored Offer and pours its fields into this one through copyTo(). clone() rebuilds through
 * the setters so its sets are new, while copyTo() shares every reference; equality and hashing
 * depend only on the id.
 */
package com.soldanor.offers.model;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * <p>Uniform representation of an offer that gives access to common information
 * regardless of the underlying source.</p>
 *
 * <ul>
 * <li>Offer Type: the objective the offer serves.
 * <li>Code Type: whether the redemption code is customized per user or is a shared public code.
 * <li>Location: the particular locations where an offer is valid and redeemable.
 * <li>Source: the source object the offer was derived from.
 * </ul>
 */
public class Offer implements Serializable, Cloneable, Copyable<Offer>, HasRequestState
{
   private static final int PRIME_FALSE = 1237;
   private static final int PRIME_TRUE = 1231;
   
   
   private String                _id;
   
   /**
    * Other offers grouped under this one; membership uses Offer.equals, so two options with the
    * same id collapse into a single entry.
    */
   private Set<Offer>            options;
   
   private Set<Region>           regions;

   private Set<OfferCategory>    categories;

   private Set<String>           sourceCategories;

   private Set<Location>         locations;

   /**
    * Kept as a set so duplicate tags collapse, but exposed to callers as a List copy by getTags().
    */
   private Set<String>           _tags;
   
   private Set<IntegerRange>     targetAgeRanges;
   
   private Set<TargetUser>       targetUsers;
   
   private Set<OfferAttribute>   attributes; 
   
   
   /**
    * Java serialization rejects a stream whose class declares a different value, so changing it
    * makes earlier bytes unreadable by unserialize().
    */
   private static final long serialVersionUID = 1309664540552614496L;

   private String _sourceOfferId;                  
   private String _merchantName;
   private Text _title;   
   private Text _description;   
   private String _organizationId;   
   private OfferType _offerType;   
   private Source source;
   private Merchant merchant;
   private OfferState _state;   
   private String _purchaseURI;
   private Text _terms;
   private String _offerImageURI;
   private String _logoURI;
   private String _code;
   private CodeType _codeType;
   private String _campaignId;

   private TimeRange _timeRange;
   private Integer _maxIssued;
   private Integer _maxRedeemed;
   private Integer _issued;
   private Integer _stored;
   private Integer _redeemed;
   
   private CurrencyValue _price;                  
   private CurrencyValue _discountAmount;         
   private CurrencyValue _value;
   private CurrencyValue _fee;
   private Float _discountPercent;                 
   private Float _score;                  
   private Integer _minimumPurchase;               
   /**
    * Epoch milliseconds, or null for no date; the same Long-backed scheme is used for the tipped
    * and creation dates so that no mutable Date is held by the offer.
    */
   private Long _expirationDate; // TODO Calendar?
   private Integer _requiredMinimum;
   private Text _longDescription;

   private boolean _tipped = false;
   private Long _tippedDate; // TODO Calendar?
   private Integer _tippingPoint;
   private Long _creationDate; // TODO Calendar?
   private boolean _limitedQuantity;
   private Integer _remainingQuantity;
   private String _largeImageURI;
   private String _smallImageURI;
   private Integer _giftLimit;
   private TargetMode _targetMode;                 
   private Gender _targetGender;                   
   private String _richCreativeURI;
   
   private Long _version;            
   
   /**
    * Bytes supplied to the byte-array constructor; non-null means the fields are not yet
    * populated. Being transient, it is skipped by Java serialization, so an offer read from a
    * stream never carries pending bytes.
    */
   private transient byte[] m_serData = null;
   
   /**
    * A single region kept apart from the regions set; setRegions never touches it and setRegion
    * never touches the set.
    */
   private Region m_region = null;
   
   /**
    * Every collection starts as an empty, mutable set, so the getters return non-null sets that
    * callers can add to directly.
    */
   public Offer() {
      options = new LinkedHashSet<>();
      regions = new LinkedHashSet<>();
      categories = new LinkedHashSet<>();
      sourceCategories = new LinkedHashSet<>();
      locations = new LinkedHashSet<>();
      _tags = new LinkedHashSet<>();
      targetAgeRanges = new LinkedHashSet<>();
      targetUsers = new LinkedHashSet<>();
      attributes = new LinkedHashSet<>();
   }
   
   /**
    * Holds serialized data only; call {@link #unserialize()} to populate the fields.
    */
   public Offer(byte[] serData) {
      // The collection fields stay null here, so collection getters return null and getTags()
      // returns null until unserialize() runs.
      m_serData = serData;
   }
   
   public boolean isSerialized() { return m_serData != null; }
   /**
    * Requires isSerialized() to be true, otherwise IllegalStateException. Reads one Offer from the
    * bytes and copies its fields onto this instance, after which isSerialized() is false.
    */
   public void unserialize() throws IOException {
      if (m_serData == null) throw new IllegalStateException("Object is not serialized");
      ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(m_serData));
      try {
         // A stream holding another type throws ClassCastException; if this or readObject fails,
         // m_serData is still set, so a later call reads the same bytes again.
         Offer o = (Offer)ois.readObject();
         m_serData = null;
         // copyTo shares the read offer's sets with this one, which is harmless because the read
         // offer is discarded afterwards.
         o.copyTo(this);
      } catch (ClassNotFoundException e) {
         // A missing class is reported as IOException so callers deal with a single checked
         // exception type.
         throw new IOException("Invalid object is in a stream");
      } finally {
         try {
            // Close failures are ignored so they cannot replace the result or the exception
            // already in flight.
            ois.close();
         } catch (Exception ig) {}
      }
   }
   
   @Override
   public Object clone() {
      Offer copy = new Offer();

      copy.setCampaignId(this.getCampaignId());
      copy.setId(this.getId());
      copy.setCodeType(this.getCodeType());
      copy.setOfferType(this.getOfferType());
      copy.setDescription(this.getDescription());
      copy.setIssued(this.getIssued());
      copy.setMaxIssued(this.getMaxIssued());
      copy.setMaxRedeemed(this.getMaxRedeemed());
      copy.setOfferImageURI(this.getOfferImageURI());
      copy.setTerms(this.getTerms());
      copy.setOrganizationId(this.getOrganizationId());
      copy.setPurchaseURI(this.getPurchaseURI());
      copy.setRedeemed(this.getRedeemed());
      copy.setSource(this.getSource());
      copy.setTimeRange(this.getTimeRange());
      copy.setState(this.getState());
      copy.setStored(getStored());
      // getTags() returns a List copy; null becomes an immutable empty set in setTags.
      copy.setTags(this.getTags()); 
      copy.setMerchantName(this.getMerchantName());          
      copy.setTitle(this.getTitle());                 
      copy.setValue(this.getValue());                 
      copy.setRegions(this.getRegions());
      copy.setPrice(this.getPrice());
      copy.setDiscountAmount(this.getDiscountAmount());
      copy.setDiscountPercent(this.getDiscountPercent());
      copy.setExpirationDate(this.getExpirationDate());
      copy.setMinimumPurchase(this.getMinimumPurchase());
      copy.setOptions(this.getOptions());
      copy.setRequiredMinimum(this.getRequiredMinimum());
      copy.setLongDescription(this.getLongDescription());
      // getLocations() is typed as Collection, so this binds to the copying Collection overload
      // rather than the Set overload that stores the reference.
      copy.setLocations(this.getLocations());
      copy.setMerchant(this.getMerchant());
      copy.setTipped(this.isTipped());
      copy.setTippedDate(this.getTippedDate());
      copy.setTippingPoint(this.getTippingPoint());
      copy.setCreationDate(this.getCreationDate());
      copy.setLimitedQuantity(this.isLimitedQuantity());
      copy.setRemainingQuantity(this.getRemainingQuantity());
      copy.setLogoURI(this.getLogoURI());
      copy.setLargeImageURI(this.getLargeImageURI());
      copy.setSmallImageURI(this.getSmallImageURI());
      copy.setGiftLimit(this.getGiftLimit());
      copy.setCategories(this.getCategories());
      copy.setSourceCategories(this.getSourceCategories());
      copy.setTargetMode(this.getTargetMode());
      copy.setTargetGender(this.getTargetGender());
      copy.setTargetAgeRanges(this.getTargetAgeRanges());
      copy.setCode(this.getCode());
      copy.setFee(this.getFee());
      copy.setScore(this.getScore());
      copy.setRichCreativeURI(this.getRichCreativeURI());
      copy.setSourceOfferId(this.getSourceOfferId());
      copy.setTargetUsers(this.getTargetUsers());
      copy.setAttributes(this.getAttributes()); 
      copy.setSourceSlug(this.getSourceSlug()); 
      copy.setRegion(this.getRegion());
      
      copy.setRequestState(this.getRequestState());

      return copy;
   }
   
   /**
    * copies all properties referencing from this object
    * to another offer
    *
    * @param copy
    */
   @Override
   public void copyTo(Offer copy) {
      copy._campaignId = _campaignId;
      copy._id = _id;
      copy._codeType = _codeType;
      copy._offerType = _offerType;
      copy._description = _description;
      copy._issued = _issued;
      copy._maxIssued = _maxIssued;
      copy._maxRedeemed = _maxRedeemed;
      copy._offerImageURI = _offerImageURI;
      copy._terms = _terms;
      copy._organizationId = _organizationId;
      copy._purchaseURI = _purchaseURI;
      copy._redeemed = _redeemed;
      copy.source = source;
      copy._timeRange = _timeRange;
      copy._state = _state;
      copy._stored = _stored;
      copy._tags = _tags; 
      copy._merchantName = _merchantName;          
      copy._title = _title;                 
      copy._value = _value;                 
      copy.regions = regions;
      copy._price = _price;
      copy._discountAmount = _discountAmount;
      copy._discountPercent = _discountPercent;
      copy._expirationDate = _expirationDate;
      copy._minimumPurchase = _minimumPurchase;
      copy.options = options;
      copy._requiredMinimum = _requiredMinimum;
      copy._longDescription = _longDescription;
      copy.locations = locations;
      copy.merchant = merchant;
      copy._tipped = _tipped;
      copy._tippedDate = _tippedDate;
      copy._tippingPoint = _tippingPoint;
      copy._creationDate = _creationDate;
      copy._limitedQuantity = _limitedQuantity;
      copy._remainingQuantity = _remainingQuantity;
      copy._logoURI = _logoURI;
      copy._largeImageURI = _largeImageURI;
      copy._smallImageURI = _smallImageURI;
      copy._giftLimit = _giftLimit;
      copy.categories = categories;
      copy.sourceCategories = sourceCategories;
      copy._targetMode = _targetMode;
      copy._targetGender = _targetGender;
      copy.targetAgeRanges = targetAgeRanges;
      copy._code = _code;
      copy._fee = _fee;
      copy._score = _score;
      copy._richCreativeURI = _richCreativeURI;
      copy._sourceOfferId = _sourceOfferId;
      copy.targetUsers = targetUsers;
      copy.attributes = attributes;
      copy._sourceSlug = _sourceSlug;
      copy.m_region = m_region;
      
      copy._requestState = _requestState;
   }
   
   @Override
   public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_id == null) ? 0 : _id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Offer other = (Offer) obj;
		if (_id == null) {
			if (other._id != null)
				return false;
		} else if (!_id.equals(other._id))
			return false;
		return true;
	}

	public String getId() {
      return _id;
   }
   public void setId(String id) {
      _id = id;
   }

   public String getSourceOfferId() {
      return _sourceOfferId;
   }
   public void setSourceOfferId(String sourceOfferId) {
      this._sourceOfferId = sourceOfferId;
   }

   public String getMerchantName() {
      return _merchantName;
   }
   public void setMerchantName(String name) {
      _merchantName = name;
   }

   public Text getTitle() {
      return _title;
   }

   public void setTitle(Text offerTitle) {
      _title = offerTitle;
   }

   public Text getDescription() {
      return _description;
   }

   public void setDescription(Text offerDescription) {
      _description = offerDescription;
   }

   public String getOrganizationId() {
      return _organizationId;
   }

   public void setOrganizationId(String organizationId) {
      _organizationId = organizationId;
   }

   public String getCampaignId() {
      return _campaignId;
   }

   public void setCampaignId(String campaignId) {
      _campaignId = campaignId;
   }

   public Source getSource() {
      return source;
   }

   public void setSource(Source newSource) {
      source = newSource;
   }

   public Merchant getMerchant() {
      return merchant;
   }
   public void setMerchant(Merchant merchant) {
      this.merchant = merchant;
   }

   public OfferState getState() {
      return _state;
   }

   public void setState(OfferState advertisingState) {
      _state = advertisingState;
   }

   public String getPurchaseURI() {
      return _purchaseURI;
   }

   public void setPurchaseURI(String purchaseURI) {
      _purchaseURI = purchaseURI;
   }

   public Text getTerms() {
      return _terms;
   }

   public void setTerms(Text terms) {
      _terms = terms;
   }

   public String getOfferImageURI() {
      return _offerImageURI;
   }

   public void setOfferImageURI(String imageURI) {
      _offerImageURI = imageURI;
   }

   public String getLogoURI() {
      return _logoURI;
   }

   public void setLogoURI(String logoURI) {
      _logoURI = logoURI;
   }

   public String getCode() {
      return _code;
   }

   public void setCode(String code) {
      this._code = code;
   }

   public CodeType getCodeType() {
      return _codeType;
   }

   public void setCodeType(CodeType codeType) {
      _codeType = codeType;
   }

   public OfferType getOfferType() {
      return _offerType;
   }

   public void setOfferType(OfferType _offerType) {
      this._offerType = _offerType;
   }

   /**
    * Returns a new list on each call, so editing it never changes the offer; null only while the
    * tag set itself is null, as after the byte-array constructor.
    */
   public List<String> getTags() {
      if (_tags != null) {
         return new ArrayList<String>(_tags);
      }
      else {
         return null;
      }
   }

   /**
    * Duplicates collapse while the first-seen order is kept, e.g. ["a","b","a"] becomes {a, b}.
    * Null stores an immutable empty set, on which later additions throw
    * UnsupportedOperationException.
    */
   public void setTags(List<String> tags) {
      if (tags != null) {
         this._tags = new LinkedHashSet<>(tags);
      }
      else {
         this._tags = Collections.emptySet();
      }
   }

   public CurrencyValue getFee() {
      return _fee;
   }

   public void setFee(CurrencyValue fee) {
      this._fee = fee;
   }

   public CurrencyValue getValue() {
      return _value;
   }

   public void setValue(CurrencyValue offerValue) {
      _value = offerValue;
   }

   public TimeRange getTimeRange() {
      return _timeRange;
   }

   public void setTimeRange(TimeRange advertisingRange) {
      _timeRange = advertisingRange;
   }

   public Integer getMaxIssued() {
      return _maxIssued;
   }

   public void setMaxIssued(Integer maxIssued) {
      _maxIssued = maxIssued;
   }

   public Integer getMaxRedeemed() {
      return _maxRedeemed;
   }

   public void setMaxRedeemed(Integer maxRedeemed) {
      _maxRedeemed = maxRedeemed;
   }

   public Integer getIssued() {
      return _issued;
   }

   public void setIssued(Integer issued) {
      _issued = issued;
   }

   public Integer getStored() {
      return _stored;
   }

   public void setStored(Integer stored) {
      _stored = stored;
   }

   public Integer getRedeemed() {
      return _redeemed;
   }

   public void setRedeemed(Integer redemptionCount) {
      _redeemed = redemptionCount;
   }

   /**
    * Returns the live set itself; after setRegions with null it is the immutable empty set.
    */
   public Set<Region> getRegions() {
      return regions;
   }

   /**
    * A null region is ignored and leaves the current set untouched, unlike the Collection
    * overload, which replaces it with an empty set. A non-null region replaces the whole set with
    * a one-element set.
    */
   public void setRegions(Region region) {
      if (region != null) {
         List<Region> rlist = new ArrayList<Region>(1);
         rlist.add(region);
         this.setRegions(rlist);
      }
   }

   public void setRegions(Collection<Region> offerRegions) {
      if (offerRegions != null) {
         this.regions = new LinkedHashSet<Region>(offerRegions);
      }
      else {
         this.regions = Collections.emptySet();
      }
   }

   public CurrencyValue getPrice() {
      return _price;
   }

   public void setPrice(CurrencyValue price) {
      _price = price;
   }

   public CurrencyValue getDiscountAmount() {
      return _discountAmount;
   }

   public void setDiscountAmount(CurrencyValue discountAmount) {
      _discountAmount = discountAmount;
   }

   public Float getDiscountPercent() {
      return _discountPercent;
   }

   public void setDiscountPercent(Float discountPercent) {
      _discountPercent = discountPercent;
   }

   public Float getScore() {
      return _score;
   }

   public void setScore(Float score) {
      _score = score;
   }

   public Integer getMinimumPurchase() {
      return _minimumPurchase;
   }

   public void setMinimumPurchase(Integer minimumPurchase) {
      _minimumPurchase = minimumPurchase;
   }

   /**
    * Builds a new Date from the stored milliseconds on each call, so mutating the returned Date
    * does not alter the offer.
    */
   public Date getExpirationDate() {
      Date d = null;
      if (_expirationDate != null) {
         d = new Date(_expirationDate);
      }
      return d;
   }

   /**
    * Stores only getTime(), so later changes to the caller's Date object have no effect here; e.g.
    * new Date(0) is stored as 0L.
    */
   public void setExpirationDate(Date expirationDate) {
      if (expirationDate != null) {
         _expirationDate = expirationDate.getTime();
      }
      else {
         _expirationDate = null;
      }
   }

   /**
    * Returns the live set, not a copy.
    */
   public Collection<Offer> getOptions() {
      return options;
   }

   public void setOptions(Collection<Offer> options) {
      if (options != null) {
         this.options = new LinkedHashSet<Offer>(options);
      }
      else {
         this.options = Collections.emptySet();
      }
   }

   public Collection<Location> getLocations() {
      return locations;
   }

   /**
    * Chosen when the argument's static type is a Collection that is not a Set; copies it into a
    * new ordered set.
    */
   public void setLocations(Collection<Location> tagLocations) {
      if (tagLocations != null) {
         this.locations = new LinkedHashSet<Location>(tagLocations);
      }
      else {
         this.locations = Collections.emptySet();
      }
   }

   /**
    * Chosen whenever the argument's static type is a Set: it stores the caller's set itself,
    * without copying, and null stays null instead of becoming an empty set.
    */
   public void setLocations(Set<Location> locations) {
      this.locations = locations;
   }

   public Integer getRequiredMinimum() {
      return _requiredMinimum;
   }

   public void setRequiredMinimum(Integer requiredMinimum) {
      _requiredMinimum = requiredMinimum;
   }

   public Text getLongDescription() {
      return _longDescription;
   }

   public void setLongDescription(Text longDescription) {
      _longDescription = longDescription;
   }

   public boolean isTipped() {
      return _tipped;
   }

   public void setTipped(boolean tipped) {
      _tipped = tipped;
   }

   public Integer getTippingPoint() {
      return _tippingPoint;
   }

   public void setTippingPoint(Integer tippingPoint) {
      this._tippingPoint = tippingPoint;
   }

   public Date getTippedDate() {
      Date d = null;
      if (_tippedDate != null) {
         d = new Date(_tippedDate);
      }
      return d;
   }

   public void setTippedDate(Date tippedDate) {
      if (tippedDate != null) {
         _tippedDate = tippedDate.getTime();
      }
      else {
         _tippedDate = null;
      }
   }

   public Date getCreationDate() {
      Date d = null;
      if (_creationDate != null) {
         d = new Date(_creationDate);
      }
      return d;
   }

   public void setCreationDate(Date creationDate) {
      if (creationDate != null) {
         _creationDate = creationDate.getTime();
      }
      else {
         _creationDate = null;
      }
   }

   public boolean isLimitedQuantity() {
      return _limitedQuantity;
   }

   public void setLimitedQuantity(boolean limitedQuantity) {
      _limitedQuantity = limitedQuantity;
   }

   public Integer getRemainingQuantity() {
      return _remainingQuantity;
   }

   public void setRemainingQuantity(Integer remainingQuantity) {
      this._remainingQuantity = remainingQuantity;
   }

   public String getLargeImageURI() {
      return _largeImageURI;
   }

   public void setLargeImageURI(String largeImageURI) {
      _largeImageURI = largeImageURI;
   }

   public String getSmallImageURI() {
      return _smallImageURI;
   }

   public void setSmallImageURI(String smallImageURI) {
      _smallImageURI = smallImageURI;
   }

   public Integer getGiftLimit() {
      return _giftLimit;
   }

   public void setGiftLimit(Integer giftLimit) {
      _giftLimit = giftLimit;
   }

   public void setCategories(Collection<OfferCategory> categories) {
      if (categories != null) {
         this.categories = new LinkedHashSet<>(categories);
      }
      else {
         this.categories = Collections.emptySet();
      }

   }
   
   /**
    * Unlike setCategories, a null argument leaves the current categories untouched. Each id is
    * wrapped in an OfferCategory built with this offer, replacing the existing set.
    */
   public void setCategoryIds(Collection<String> categoryIDs) {
      if (categoryIDs != null) {
         this.categories = new LinkedHashSet<OfferCategory>(categoryIDs.size());
         for (String catId : categoryIDs) {
            categories.add(new OfferCategory(this, catId));
         }
      }
   }

   public Set<OfferCategory> getCategories() {
      return categories;
   }

   /**
    * Gets a unique set of all the category IDs.
    * 
    * @return Null if categories is null, else a new set containing the category IDs.
    */
   public Set<String> getCategoryIds() {
      // Walks the category objects in order and collects their ids; duplicate ids collapse into
      // one entry.
      Set<String> result = null;
      
      if (categories != null) {
         Set<String> catIds = new LinkedHashSet<String>(categories.size());
         
         for (OfferCategory oc : categories) {
            catIds.add(oc.getCategoryId());
         }
         
         result = catIds;
      }
      
      return result;
   }
   /**
    * Copies into a new ordered set; null stores an immutable empty set.
    */
   public void setSourceCategories(Collection<String> sourceCategories) {
      if (sourceCategories != null) {
         this.sourceCategories = new LinkedHashSet<String>(sourceCategories);
      }
      else {
         this.sourceCategories = Collections.emptySet();
      }

   }

   public Set<String> getSourceCategories() {
      return sourceCategories;
   }

   public TargetMode getTargetMode() {
      return _targetMode;
   }

   public void setTargetMode(TargetMode targetMode) {
      _targetMode = targetMode;
   }

   public Gender getTargetGender() {
      return _targetGender;
   }

   public void setTargetGender(Gender targetGender) {
      _targetGender = targetGender;
   }

   /**
    * Gets ranges of valid ages as the integer number of years
    * old the user needs to be.
    * 
    * @return The set of ranges.
    */
   public Set<IntegerRange> getTargetAgeRanges() {
      return targetAgeRanges;
   }

   /**
    * Sets the age ranges which targets the offer to a particular demographic.
    * @param ageRanges A collection of ranges of ages in year units.
    */
   public void setTargetAgeRanges(Collection<IntegerRange> ageRanges) {
      if (ageRanges != null) {
         this.targetAgeRanges = new LinkedHashSet<>(ageRanges);
      }
      else {
         this.targetAgeRanges = Collections.emptySet();
      }
   }

   public String getRichCreativeURI() {
      return _richCreativeURI;
   }

   public void setRichCreativeURI(String _richCreativeURI) {
      this._richCreativeURI = _richCreativeURI;
   }

   /**
    * Gets the IDs of the target users this offer is focused on.
    * 
    * @return A never null set of target user IDs.
    */
   public Set<String> getTargetUserIds() {
      // Users whose id is null are skipped, and a null user set yields an empty set, so callers
      // can iterate without null checks.
      Set<String> result;
      
      if (targetUsers == null) {
         result = Collections.emptySet();
      }
      else {
         result = new LinkedHashSet<String>();
         
         for (TargetUser tu : targetUsers) {
            if (tu.getUserId() != null) {
               result.add(tu.getUserId());
            }
         }
      }
      
      return result;
   }
   
   /**
    * Gets the target users of this offer.
    * @return The set of target users.
    */
   public Set<TargetUser> getTargetUsers() {
      return targetUsers;
   }

   /**
    * Sets the target user IDs that this offer is focused on.
    *
    * @param userIDs the targetUserIDs to set
    */
   public void setTargetUserIds(Collection<String> userIDs) {
      // Builds one TargetUser per id, replacing the current set; null stores an immutable empty
      // set.
      if (userIDs != null) {
         this.targetUsers = new LinkedHashSet<TargetUser>(userIDs.size());
         for (String userId : userIDs) {
            TargetUser tu = new TargetUser(userId);
            targetUsers.add(tu);
         }
      }
      else {
         this.targetUsers = Collections.emptySet();
      }
   }
   public void setTargetUsers(Collection<TargetUser> tusers) {
      if (tusers != null) {
         this.targetUsers = new LinkedHashSet<TargetUser>(tusers);
      }
      else {
         this.targetUsers = Collections.emptySet();
      }
   }
   
   public Set<OfferAttribute> getAttributes() {
      return attributes;
   }

   /**
    * OfferAttribute equality ignores the owning offer, so attributes with the same name and value
    * collapse into one entry here.
    */
   public void setAttributes(Collection<OfferAttribute> attributeCollection) {
      if (attributeCollection != null) {
         this.attributes = new LinkedHashSet<>(attributeCollection);
      }
      else {
         this.attributes = Collections.emptySet();
      }
   }

    /**
     * Copied by both clone() and copyTo().
     */
    private String _sourceSlug;
    public String getSourceSlug() {
        return _sourceSlug;
    }

    public void setSourceSlug(String newSourceSlug) {
        _sourceSlug = newSourceSlug;
    }

   /**
    * Carried over by both clone() and copyTo() along with the other fields.
    */
   private RequestState _requestState;

   /**
    * @return {@link RequestState} or null
    */
   @Override
   public RequestState getRequestState() {
      return _requestState;
   }

   @Override
   public void setRequestState(RequestState requestState) {
      this._requestState = requestState;
   }
   
   public Region getRegion() {
      return m_region;
   }

   public void setRegion(Region m_region) {
      this.m_region = m_region;
   }

   @Override
   public String toString() {
      // Shows only the id and the title, the title through Text's own toString().
      return "Offer [_id=" + _id + ", _title=" + _title + "]";
   }
   
}
