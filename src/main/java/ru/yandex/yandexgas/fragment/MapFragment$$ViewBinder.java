/*
 * Wires MapFragment's view fields and click handlers to an inflated layout. bind looks up each id
 * through the Finder, casts the view to the field's type, and stores it on the target. For the
 * purchase, zoom, my-location and complain views it also installs click listeners that call the
 * matching fragment method with no arguments. unbind nulls every field that bind assigned, but it
 * leaves the listeners attached to the views.
 */
package ru.yandex.yandexgas.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import ru.yandex.yandexgas.R;

/**
 * The type bound T must be MapFragment or a subclass, so bind and unbind can reach its
 * package-private fields and public click methods.
 */
public class MapFragment$$ViewBinder<T extends ru.yandex.yandexgas.fragment.MapFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the root view to search. Each string describes the field or method and appears only
   * in the error raised when a required id is missing from the layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.map, "field 'map'");
    target.map = finder.castView(view, R.id.map, "field 'map'");
    // gasStationLayout and mastercardShareLayout are declared as plain View, so they are stored
    // without castView.
    view = finder.findRequiredView(source, R.id.gas_station_layout, "field 'gasStationLayout'");
    target.gasStationLayout = view;
    view = finder.findRequiredView(source, R.id.name_text, "field 'gasStationNameText'");
    target.gasStationNameText = finder.castView(view, R.id.name_text, "field 'gasStationNameText'");
    view = finder.findRequiredView(source, R.id.address_text, "field 'gasStationAddressText'");
    target.gasStationAddressText = finder.castView(view, R.id.address_text, "field 'gasStationAddressText'");
    view = finder.findRequiredView(source, R.id.distance_text, "field 'gasStationDistanceText'");
    target.gasStationDistanceText = finder.castView(view, R.id.distance_text, "field 'gasStationDistanceText'");
    view = finder.findRequiredView(source, R.id.items_text, "field 'gasStationItemsText'");
    target.gasStationItemsText = finder.castView(view, R.id.items_text, "field 'gasStationItemsText'");
    view = finder.findRequiredView(source, R.id.disconnected_text, "field 'gasStationDisconnectedText'");
    target.gasStationDisconnectedText = finder.castView(view, R.id.disconnected_text, "field 'gasStationDisconnectedText'");
    // A single lookup serves both the purchaseButton field and its click handler, so the
    // description names both.
    view = finder.findRequiredView(source, R.id.purchase_button, "field 'purchaseButton' and method 'onPurchaseClick'");
    target.purchaseButton = finder.castView(view, R.id.purchase_button, "field 'purchaseButton'");
    // DebouncingOnClickListener swallows rapid repeated clicks, so a double tap calls
    // onPurchaseClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onPurchaseClick(
          );
        }
      });
    view = finder.findRequiredView(source, R.id.mastercard_share_text, "field 'mastercardShareText'");
    target.mastercardShareText = finder.castView(view, R.id.mastercard_share_text, "field 'mastercardShareText'");
    view = finder.findRequiredView(source, R.id.mastercard_share_layout, "field 'mastercardShareLayout'");
    target.mastercardShareLayout = view;
    view = finder.findRequiredView(source, R.id.img_network_logo, "field 'imgNetworkLogo'");
    target.imgNetworkLogo = finder.castView(view, R.id.img_network_logo, "field 'imgNetworkLogo'");
    // The zoom, location and complain views are bound only for clicks, so no field keeps them and
    // unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.zoom_in_button, "method 'onZoomInClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onZoomInClick(
          );
        }
      });
    view = finder.findRequiredView(source, R.id.zoom_out_button, "method 'onZoomOutClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onZoomOutClick(
          );
        }
      });
    view = finder.findRequiredView(source, R.id.my_location_map_button, "method 'onMyLocationClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onMyLocationClick(
          );
        }
      });
    view = finder.findRequiredView(source, R.id.complain_text, "method 'onComplainClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onComplainClick(
          );
        }
      });
  }

  /**
   * Only fields are cleared here; the click listeners stay on the views until the views themselves
   * are discarded.
   */
  @Override public void unbind(T target) {
    target.map = null;
    target.gasStationLayout = null;
    target.gasStationNameText = null;
    target.gasStationAddressText = null;
    target.gasStationDistanceText = null;
    target.gasStationItemsText = null;
    target.gasStationDisconnectedText = null;
    target.purchaseButton = null;
    target.mastercardShareText = null;
    target.mastercardShareLayout = null;
    target.imgNetworkLogo = null;
  }
}
