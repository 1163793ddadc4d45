// Stand-in for the trainer API's Gimmicks (the real one comes from the RCT API mod): a Pokémon's Tera type and Dynamax/G-Max flags.
package com.gitlab.srcmc.rctapi.api.models;

public record Gimmicks(String tera, boolean dynamax, boolean gmax) {}
