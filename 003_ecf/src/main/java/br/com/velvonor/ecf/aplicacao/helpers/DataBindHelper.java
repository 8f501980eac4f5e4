/*
 * Builds JFace data-binding UpdateValueStrategy objects, each carrying one converter between
 * widget text and a model type such as Date, BigDecimal, phone, CEP or CPF/CNPJ. It also wires a
 * text box to a filter's search text. The converters come in pairs, one per direction: a field is
 * bound with the string-to-type strategy toward the model and the type-to-string strategy back to
 * the widget. Every call returns a new strategy with a new converter, so no two bindings share
 * one.
 */
package br.com.velvonor.ecf.aplicacao.helpers;

import br.com.velvonor.ecf.telas.converter.BigDecimalToMoneyStringConverter;
import br.com.velvonor.ecf.telas.converter.BigDecimalToPercentsStringConverter;
import br.com.velvonor.ecf.telas.converter.BigDecimalToStringConverter;
import br.com.velvonor.ecf.telas.converter.CepToStringConvert;
import br.com.velvonor.ecf.telas.converter.CpfCnpjToStringConvert;
import br.com.velvonor.ecf.telas.converter.DateToStringConverter;
import br.com.velvonor.ecf.telas.converter.FoneToStringConvert;
import br.com.velvonor.ecf.telas.converter.IntegerToStringConverter;
import br.com.velvonor.ecf.telas.converter.NumberToStringConverter;
import br.com.velvonor.ecf.telas.converter.StringToBigDecimalConverter;
import br.com.velvonor.ecf.telas.converter.StringToCepConvert;
import br.com.velvonor.ecf.telas.converter.StringToCpfCnpjConverter;
import br.com.velvonor.ecf.telas.converter.StringToDateConverter;
import br.com.velvonor.ecf.telas.converter.StringToFoneConvert;
import br.com.velvonor.ecf.telas.filtros.VelvonorFilter;

import java.math.BigDecimal;
import java.util.Date;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.conversion.IConverter;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.ValueChangeEvent;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class DataBindHelper {

  /**
   * Wraps a caller-supplied converter whose source and target are both Object; newUVSObjToStr does
   * the same for a converter that yields String.
   */
  public static UpdateValueStrategy<Object, Object> newUVS(IConverter<Object, Object> converter) {
    return new UpdateValueStrategy<Object, Object>().setConverter(converter);
  }

  public static UpdateValueStrategy<Object, String> newUVSObjToStr(IConverter<Object, String> converter) {
    return new UpdateValueStrategy<Object, String>().setConverter(converter);
  }

  /**
   * Uses StringToDateConverter's default pattern, so pair it with dateToStringConverter() for the
   * widget text to parse back.
   */
  public static UpdateValueStrategy<Object, Date> stringToDateConverter() {
    return new UpdateValueStrategy<Object, Date>().setConverter(new StringToDateConverter());
  }

  public static UpdateValueStrategy<Object, String> dateToStringConverter() {
    return new UpdateValueStrategy<Object, String>().setConverter(new DateToStringConverter());
  }

  /**
   * Shares the pattern "dd/MM/yyyy HH:mm:ss" with stringToTimestampConverter, so formatted text
   * parses back with its seconds.
   */
  public static UpdateValueStrategy<Object, String> timestampToStringConverter() {
    return new UpdateValueStrategy<Object, String>().setConverter(new DateToStringConverter("dd/MM/yyyy HH:mm:ss"));
  }

  public static UpdateValueStrategy<Object, Date> stringToTimestampConverter() {
    return new UpdateValueStrategy<Object, Date>().setConverter(new StringToDateConverter("dd/MM/yyyy HH:mm:ss"));
  }

  /**
   * Both hour methods use "HH:mm", so only hours and minutes survive a round trip through the
   * text.
   */
  public static UpdateValueStrategy<Object, String> hourToStringConverter() {
    return new UpdateValueStrategy<Object, String>().setConverter(new DateToStringConverter("HH:mm"));
  }

  public static UpdateValueStrategy<Object, Date> stringToHourConverter() {
    return new UpdateValueStrategy<Object, Date>().setConverter(new StringToDateConverter("HH:mm"));
  }

  /**
   * A caller choosing its own mask must pass the same one to dateToStringConverter(String) for the
   * two directions to agree.
   */
  public static UpdateValueStrategy<Object, Date> stringToDateConverter(String mask) {
    return new UpdateValueStrategy<Object, Date>().setConverter(new StringToDateConverter(mask));
  }

  public static UpdateValueStrategy<Object, String> dateToStringConverter(String mask) {
    return new UpdateValueStrategy<Object, String>().setConverter(new DateToStringConverter(mask));
  }

  /**
   * The no-argument BigDecimal methods fix the digit limit at 2, while the overloads take it from
   * the caller.
   */
  public static UpdateValueStrategy<Object, BigDecimal> stringToBigDecimalConverter() {
    return new UpdateValueStrategy<Object, BigDecimal>().setConverter(new StringToBigDecimalConverter(2));
  }

  public static UpdateValueStrategy<Object, BigDecimal> stringToBigDecimalConverter(Integer numeroMaximoDigitos) {
    return new UpdateValueStrategy<Object, BigDecimal>().setConverter(new StringToBigDecimalConverter(numeroMaximoDigitos));
  }

  public static UpdateValueStrategy<Object, String> bigDecimalToStringConverter() {
    return new UpdateValueStrategy<Object, String>().setConverter(new BigDecimalToStringConverter(2));
  }

  public static UpdateValueStrategy<Object, String> bigDecimalToStringConverter(Integer numeroMaximoDigitos) {
    return new UpdateValueStrategy<Object, String>().setConverter(new BigDecimalToStringConverter(numeroMaximoDigitos));
  }

  public static UpdateValueStrategy<Object, String> bigDecimalToStringConverter(Integer numeroMinimoDigitos, Integer numeroMaximoDigitos) {
    return new UpdateValueStrategy<Object, String>().setConverter(new BigDecimalToStringConverter(numeroMinimoDigitos, numeroMaximoDigitos));
  }

  public static UpdateValueStrategy<Object, String> bigDecimalToMoneyStringConverter(Integer numeroMinimoDigitos, Integer numeroMaximoDigitos) {
    return new UpdateValueStrategy<Object, String>().setConverter(new BigDecimalToMoneyStringConverter(numeroMinimoDigitos, numeroMaximoDigitos));
  }

  public static UpdateValueStrategy<Object, String> bigDecimalToPercentsStringConverter(Integer numeroMinimoDigitos, Integer numeroMaximoDigitos) {
    return new UpdateValueStrategy<Object, String>().setConverter(new BigDecimalToPercentsStringConverter(numeroMinimoDigitos, numeroMaximoDigitos));
  }

  public static UpdateValueStrategy<Object, String> integerToStringConverter(Integer numeroMinimoDigitos) {
    return new UpdateValueStrategy<Object, String>().setConverter(new IntegerToStringConverter(numeroMinimoDigitos));
  }

  public static UpdateValueStrategy<Object, String> integerToStringConverter(Integer numeroMinimoDigitos, Integer numeroMaximoDigitos) {
    return new UpdateValueStrategy<Object, String>().setConverter(new IntegerToStringConverter(numeroMinimoDigitos, numeroMaximoDigitos));
  }

  /**
   * Uses NumberToStringConverter with no settings.
   */
  public static UpdateValueStrategy<Object, String> longToStringConverter() {
    return new UpdateValueStrategy<Object, String>().setConverter(new NumberToStringConverter());
  }

  /**
   * Phone, CEP and CPF/CNPJ strategies have a String target in both directions, so they reformat
   * text rather than change its type.
   */
  public static UpdateValueStrategy<Object, String> stringToFoneConvert() {
    return new UpdateValueStrategy<Object, String>().setConverter(new StringToFoneConvert());
  }

  public static UpdateValueStrategy<Object, String> foneToStringConvert() {
    return new UpdateValueStrategy<Object, String>().setConverter(new FoneToStringConvert());
  }

  public static UpdateValueStrategy<Object, String> stringToCepConvert() {
    return new UpdateValueStrategy<Object, String>().setConverter(new StringToCepConvert());
  }

  public static UpdateValueStrategy<Object, String> cepToStringConvert() {
    return new UpdateValueStrategy<Object, String>().setConverter(new CepToStringConvert());
  }

  public static UpdateValueStrategy<Object, String> stringToCpfCnpjConverter() {
    return new UpdateValueStrategy<Object, String>().setConverter(new StringToCpfCnpjConverter());
  }

  public static UpdateValueStrategy<Object, String> cpfCnpjToStringConvert() {
    return new UpdateValueStrategy<Object, String>().setConverter(new CpfCnpjToStringConvert());
  }

  /**
   * Uses a 400 ms delay.
   */
  public static void bindFilter(VelvonorFilter filter, Text txt, Listener onFilterUpdate) {
    bindFilter(filter, txt, onFilterUpdate, 400);
  }

  /**
   * Text changes reach the filter only after delay milliseconds pass with no further Modify event,
   * so fast typing causes one update, not one per key. The filter's searchText is read and written
   * by reflection through its getter and setter.
   */
  public static void bindFilter(VelvonorFilter filter, Text txt, Listener onFilterUpdate, int delay) {
    DataBindingContext ctx = new DataBindingContext();
    IObservableValue<Object> searchTextObservable = PojoProperties.value("searchText").observe(filter);
    // onFilterUpdate receives a fresh Event with no widget or type set, once for each change the
    // binding makes to searchText.
    searchTextObservable.addValueChangeListener((ValueChangeEvent<? extends Object> event) -> onFilterUpdate.handleEvent(new Event()));
    // Null strategies select the default policy in both directions, and on creation the binding
    // copies the filter's searchText into the text box.
    ctx.bindValue(WidgetProperties.text(SWT.Modify).observeDelayed(delay, txt), searchTextObservable, null, null);
  }
}
