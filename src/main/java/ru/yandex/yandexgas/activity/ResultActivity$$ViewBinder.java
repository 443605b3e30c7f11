/*
 * Binds the five annotated view fields of ResultActivity to views found by id, and sets them to
 * null on unbind. Each lookup is required, so a layout without one of the ids makes bind fail with
 * an error that names the field, and castView checks that the view fits the field's type.
 */
package ru.yandex.yandexgas.activity;

import android.view.View;

import butterknife.ButterKnife;

import ru.yandex.yandexgas.R;

public class ResultActivity$$ViewBinder<T extends ru.yandex.yandexgas.activity.ResultActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.header_text, "field 'header_text'");
    target.header_text = finder.castView(view, R.id.header_text, "field 'header_text'");
    view = finder.findRequiredView(source, R.id.footer_text, "field 'footer_text'");
    target.footer_text = finder.castView(view, R.id.footer_text, "field 'footer_text'");
    view = finder.findRequiredView(source, R.id.rating_container, "field 'rating_container'");
    target.rating_container = finder.castView(view, R.id.rating_container, "field 'rating_container'");
    view = finder.findRequiredView(source, R.id.rating_bar, "field 'rating_bar'");
    target.rating_bar = finder.castView(view, R.id.rating_bar, "field 'rating_bar'");
  }

  /**
   * Drops the view references so the activity no longer holds the views after unbinding.
   */
  @Override public void unbind(final T target) {
    target.image = null;
    target.header_text = null;
    target.footer_text = null;
    target.rating_container = null;
    target.rating_bar = null;
  }
}
