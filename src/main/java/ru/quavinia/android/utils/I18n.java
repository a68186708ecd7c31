/*
 * Translates server attribute codes into localized display strings. init builds a single instance
 * that reads paired code and value string arrays from resources. It stores one ordered
 * code-to-value map per attribute key. translate and translateAll then look codes up through that
 * instance, as plain map reads with no fallback to the raw code.
 */
package ru.quavinia.android.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ru.open24.android.R;

/**
 * Утилита для локализации текста
 */


public class I18n {
    /**
     * Set only by init; translate and translateAll call through it, so using them before init
     * throws NullPointerException.
     */
    private static I18n instance;

    /**
     * Keyed by Attributes.getKey() rather than by the Attributes value, so two attributes that
     * return the same key share one slot, and the later registration wins.
     */
    private final Map<String, Map<String, String>> attributeValues = new HashMap<>();
    /**
     * Read only by registerArrays, which runs only from the constructor.
     */
    private Context context;

    private I18n(Context context) {
        this.context = context;
        registerArrays(Attributes.acquaintanceInterests, R.array.acquaintance_interests_codes, R.array.acquaintance_interests_values);
        registerArrays(Attributes.acquaintanceAges, R.array.acquaintance_ages_codes, R.array.acquaintance_ages_values);
        registerArrays(Attributes.boySexState, R.array.sex_state_b_codes, R.array.sex_state_b_values);
        registerArrays(Attributes.girlSexState, R.array.sex_state_g_codes, R.array.sex_state_g_values);
        registerArrays(Attributes.target, R.array.target_codes, R.array.target_values);
        // Men and women variants share one code array with different value arrays, so the same
        // server code reads differently under each attribute.
        registerArrays(Attributes.menWeddingStatus, R.array.in_wedding_codes, R.array.in_wedding_b_values);
        registerArrays(Attributes.womenWeddingStatus, R.array.in_wedding_codes, R.array.in_wedding_g_values);
        registerArrays(Attributes.partnerChildrenStatus, R.array.partner_children_codes, R.array.partner_children_values);
        registerArrays(Attributes.willingChildrenStatus, R.array.willing_children_codes, R.array.willing_children_values);
        registerArrays(Attributes.education, R.array.education_codes, R.array.education_values);
        registerArrays(Attributes.haveBaby, R.array.have_baby_codes, R.array.have_baby_values);
        registerArrays(Attributes.babyCount, R.array.baby_count_codes, R.array.baby_count_values);
        registerArrays(Attributes.menMoney, R.array.money_codes, R.array.money_b_values);
        registerArrays(Attributes.womenMoney, R.array.money_codes, R.array.money_g_values);
        registerArrays(Attributes.constitution, R.array.constitution_codes, R.array.constitution_values);
        registerArrays(Attributes.bodyArt, R.array.bodyart_codes, R.array.bodyart_values);
        registerArrays(Attributes.hair, R.array.hair_codes, R.array.hair_values);
        registerArrays(Attributes.hairOnBody, R.array.hair_on_body_codes, R.array.hair_on_body_values);
        registerArrays(Attributes.eyeColor, R.array.eye_codes, R.array.eye_values);
        registerArrays(Attributes.optics, R.array.optics_codes, R.array.optics_values);
        registerArrays(Attributes.dreamTime, R.array.dreamtime_codes, R.array.dreamtime_values);
        registerArrays(Attributes.religion, R.array.religion_codes, R.array.religion_values);
        registerArrays(Attributes.sociotype, R.array.sociotype_codes, R.array.sociotype_values);
        registerArrays(Attributes.appearance, R.array.appearance_codes, R.array.appearance_values);
        registerArrays(Attributes.income, R.array.income_codes, R.array.income_values);
        registerArrays(Attributes.habitation, R.array.habitation_codes, R.array.habitation_values);
        registerArrays(Attributes.menOrientations, R.array.orientation_b_codes, R.array.orientation_b_values);
        registerArrays(Attributes.womenOrientations, R.array.orientation_g_codes, R.array.orientation_g_values);
        registerArrays(Attributes.sexFrequently, R.array.sex_frequently_codes, R.array.sex_frequently_values);
        registerArrays(Attributes.dick, R.array.dick_codes, R.array.dick_values);
        registerArrays(Attributes.breast, R.array.breast_codes, R.array.breast_values);
        registerArrays(Attributes.excite, R.array.excite_codes, R.array.excite_values);
        registerArrays(Attributes.property, R.array.property_codes, R.array.property_values);
        registerArrays(Attributes.animals, R.array.animals_codes, R.array.animals_values);
        registerArrays(Attributes.languages, R.array.languages_codes, R.array.languages_values);
        registerArrays(Attributes.addiction, R.array.addiction_codes, R.array.addiction_values);
        registerArrays(Attributes.source, R.array.source_codes, R.array.source_values);
    }

    /**
     * Получить локализованное значение свойства
     * @param name - атрибут
     * @param code - значение на сервере
     */
    public static String translate(Attributes name, String code) {
        // Returns an empty string, not the raw code, when the attribute has no registered map or
        // the code is not in it.
        return instance.lookup(name, code);
    }

    /**
     * Получить локализованное значение свойства для нескольких сзначений
     * @param name - атрибут
     * @param codes - значения на сервере
     * @return - локализованные значения
     */
    public static List<String> translateAll(Attributes name, List<String> codes) {
        // Unknown codes are dropped, so the result can be shorter than codes; for example, codes
        // ["a","x"] with only "a" registered give a one-element list.
        return instance.lookupAll(name, codes);
    }

    public static List<String> translateList(Attributes name, List<String> codes) {
        // Behaves exactly like translateAll.
        return translateAll(name, codes);
    }

    public static void init(Context context) {
        // Each call rebuilds every map from resources and replaces the previous instance.
        instance = new I18n(context);
    }

    private void registerArrays(Attributes name, int codeRes, int valuesRes) {
        String codes[] = context.getResources().getStringArray(codeRes);
        String values[] = context.getResources().getStringArray(valuesRes);
        final Map<String, String> codeValueMap = new LinkedHashMap<>();
        // Codes and values are paired by index and the longer array is cut to the shorter one's
        // length; for example, 3 codes and 2 values register only the first two codes.
        int min = Math.min(codes.length, values.length);
        for (int i = 0; i < min; i++) {
            String code = codes[i];
            String value = values[i];
            // A repeated code overwrites its earlier value but keeps its first position in the
            // LinkedHashMap.
            codeValueMap.put(code, value);
        }
        // Registering the same key again replaces the whole earlier map.
        attributeValues.put(name.getKey(), codeValueMap);
    }

    private String lookup(Attributes name, String serverValue) {
        if (attributeValues.containsKey(name.getKey())) {
            Map<String, String> codes = attributeValues.get(name.getKey());
            if (codes.containsKey(serverValue)) {
                return codes.get(serverValue);
            }
        }
        // Returns an empty string instead of null, so callers can show the result without a null
        // check.
        return "";
    }

    private List<String> lookupAll(Attributes name, List<String> serverValues) {
        // The output follows the order of serverValues, not the registered order.
        List<String> localizedValues = new LinkedList<>();
        if (attributeValues.containsKey(name.getKey())) {
            Map<String, String> codes = attributeValues.get(name.getKey());
            // The list is only iterated when the attribute is registered; otherwise an empty list
            // is returned, even when serverValues is null.
            for (String serverValue : serverValues) {
                if (codes.containsKey(serverValue)) {
                    localizedValues.add(codes.get(serverValue));
                }
            }
        }
        return localizedValues;
    }
}
