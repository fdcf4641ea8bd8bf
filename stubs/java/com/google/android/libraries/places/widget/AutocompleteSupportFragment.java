// Stand-in for com.google.android.libraries.places.widget.AutocompleteSupportFragment (Places SDK): a text field whose
// entry (IME search action, or search(text)) is looked up with android.location.Geocoder; the first address with a
// position becomes the Place handed to the listener, otherwise the listener gets onError.
package com.google.android.libraries.places.widget;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import androidx.fragment.app.Fragment;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import java.util.List;

public class AutocompleteSupportFragment extends Fragment {
  private CharSequence hint;
  private CharSequence text;
  private PlaceSelectionListener listener;
  private Geocoder geocoder;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    EditText field = new EditText(inflater.getContext());
    field.setSingleLine();
    field.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    field.setHint(hint);
    field.setText(text);
    field.setOnEditorActionListener((v, actionId, event) -> {
      search(v.getText().toString());
      return true;
    });
    return field;
  }

  public void setHint(CharSequence hint) {
    this.hint = hint;
    if (getView() != null) ((EditText) getView()).setHint(hint);
  }

  public void setText(CharSequence text) {
    this.text = text;
    if (getView() != null) ((EditText) getView()).setText(text);
  }

  /**
   * Ignored: each Place carries name, address and position, while the SDK fills only the fields
   * asked for.
   */
  public void setPlaceFields(List<Place.Field> placeFields) {}

  /**
   * Ignored, so results are not limited to the country the way the SDK limits them.
   */
  public void setCountry(String country) {}

  public void setOnPlaceSelectedListener(PlaceSelectionListener listener) { this.listener = listener; }

  /** The geocoder the entries are looked up with (under Robolectric its shadow gives the addresses). */
  public Geocoder getGeocoder() {
    if (geocoder == null) geocoder = new Geocoder(requireContext());
    return geocoder;
  }

  public void search(String query) {
    getGeocoder().getFromLocationName(query, 1, new Geocoder.GeocodeListener() {
      @Override
      public void onGeocode(List<Address> addresses) { deliver(query, addresses.isEmpty() ? null : addresses.get(0), null); }

      @Override
      public void onError(String message) { deliver(query, null, message); }
    });
  }

  private void deliver(String query, Address found, String error) {
    Runnable result = () -> {
      if (listener == null) return;
      if (found != null && found.hasLatitude() && found.hasLongitude()) {
        String name = found.getFeatureName() != null ? found.getFeatureName() : query;
        String address = found.getMaxAddressLineIndex() >= 0 ? found.getAddressLine(0) : name;
        listener.onPlaceSelected(new Place(name, address, new LatLng(found.getLatitude(), found.getLongitude())));
      } else {
        listener.onError(new Status(CommonStatusCodes.ERROR, error != null ? error : "No place found for " + query));
      }
    };
    if (Looper.myLooper() == Looper.getMainLooper()) result.run();
    else new Handler(Looper.getMainLooper()).post(result);
  }
}
