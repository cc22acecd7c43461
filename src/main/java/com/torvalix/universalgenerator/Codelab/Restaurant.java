/*
 * Immutable value holding one restaurant's seven fields, passed to Firestore by FriendlyEats when
 * it adds sample entries. equals, hashCode and toString all cover every field, so two instances
 * with the same values behave as the same key in a map or set.
 */
package com.torvalix.universalgenerator.Codelab;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class Restaurant {
    private final String name;
    private final String city;
    private final String category;
    private final String photo;
    private final int price;
    private final int numRatings;
    private final double avgRating;

    @NonNull
    @Override
    public String toString() {
        return "Restaurant(name=" + this.name + ", city=" + this.city + ", category=" + this.category + ", photo=" + this.photo + ", price=" + this.price + ", numRatings=" + this.numRatings + ", avgRating=" + this.avgRating + ")";
    }

    @Override
    public int hashCode() {
        // Each field is folded in with multiplier 31, using 0 for a null string. The double is
        // reduced to an int by XOR-ing the high and low halves of its bit pattern, the same way
        // Double.hashCode does.
        String field = this.name;
        int result = (field != null ? field.hashCode() : 0) * 31;
        field = this.city;
        result = (result + (field != null ? field.hashCode() : 0)) * 31;
        field = this.category;
        result = (result + (field != null ? field.hashCode() : 0)) * 31;
        field = this.photo;
        return (((result + (field != null ? field.hashCode() : 0)) * 31 + this.price) * 31 + this.numRatings) * 31 + ((int) (Double.doubleToLongBits(this.avgRating) ^ Double.doubleToLongBits(this.avgRating) >>> 32));
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this != other) {
            if (other instanceof Restaurant) {
                Restaurant restaurant = (Restaurant)other;
                // Because avgRating is compared with Double.compare, NaN equals NaN and 0.0
                // differs from -0.0, which matches the bit-based hash.
                if (Intrinsics.areEqual(this.name, restaurant.name) && Intrinsics.areEqual(this.city, restaurant.city) && Intrinsics.areEqual(this.category, restaurant.category) && Intrinsics.areEqual(this.photo, restaurant.photo) && this.price == restaurant.price && this.numRatings == restaurant.numRatings && Double.compare(this.avgRating, restaurant.avgRating) == 0) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    public Restaurant(@NonNull String name, @NonNull String city, @NonNull String category,
                      @NonNull String photo, int price, int numRatings, double avgRating) {
        // These checks throw on any null string argument, and the fields are final and set only
        // here, so the null branches in hashCode are not reached by constructed objects.
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(city, "city");
        Intrinsics.checkParameterIsNotNull(category, "category");
        Intrinsics.checkParameterIsNotNull(photo, "photo");
        this.name = name;
        this.city = city;
        this.category = category;
        this.photo = photo;
        this.price = price;
        this.numRatings = numRatings;
        this.avgRating = avgRating;
    }
}
