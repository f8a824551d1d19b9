<?xml version="1.0" encoding="UTF-8"?>
<events>
  <event id="${Year}${Month}08" startdate="${Year}-${Month}-08" enddate="${Year}-${Month}-08" starttime="7:00 PM" endtime="10:00 PM">
    <title>Dark Sky Night at the Foothills Site</title>
    <displaytitle>Dark Sky Night</displaytitle>
    <description>&lt;p&gt;Deep-sky observing from the club's dark site west of the city; red lights only.&lt;/p&gt;</description>
    <eventstate>CO</eventstate>
    <eventurl>http://nightsky.jpl.nasa.gov/event-view.cfm?Event_ID=${Year}${Month}08</eventurl>
    <clubname>Front Range Stargazers</clubname>
    <clubshortname>FRS</clubshortname>
    <clubphone>555-0200</clubphone>
    <eventlocation latitude="39.7550" longitude="-105.2210">
      <locationname>Foothills Dark Site</locationname>
      <locationaddress>200 Mesa Drive</locationaddress>
      <locationcity>Golden</locationcity>
      <locationstate>CO</locationstate>
      <locationzip>80401</locationzip>
    </eventlocation>
  </event>
  <event id="${Year}${Month}15" startdate="${Year}-${Month}-15" enddate="${Year}-${Month}-15" starttime="8:00 PM" endtime="11:00 PM">
    <title>Public Star Party</title>
    <displaytitle>Public Star Party</displaytitle>
    <description>&lt;p&gt;Club members set up telescopes to show the Moon, the planets and bright star clusters.&lt;/p&gt;</description>
    <eventstate>PA</eventstate>
    <eventurl>http://nightsky.jpl.nasa.gov/event-view.cfm?Event_ID=${Year}${Month}15</eventurl>
    <clubname>Valley Amateur Astronomers</clubname>
    <clubshortname>VAA</clubshortname>
    <clubphone>555-0100</clubphone>
    <eventlocation latitude="40.0150" longitude="-75.1800">
      <locationname>Riverside Park</locationname>
      <locationaddress>100 Park Road</locationaddress>
      <locationcity>Springfield</locationcity>
      <locationstate>PA</locationstate>
      <locationzip>19000</locationzip>
      <locationphone>555-0101</locationphone>
      <locationurl>http://nightsky.jpl.nasa.gov/club-view.cfm?Club_ID=100</locationurl>
    </eventlocation>
  </event>
  <event id="${Year}${Month}20" startdate="${Year}-${Month}-20" enddate="${Year}-${Month}-20" starttime="6:30 PM" endtime="9:30 PM">
    <title>Desert Sidewalk Astronomy</title>
    <displaytitle>Sidewalk Astronomy</displaytitle>
    <description>&lt;p&gt;Telescopes on the plaza for passers-by: the Moon and the bright planets.&lt;/p&gt;</description>
    <eventstate>AZ</eventstate>
    <eventurl>http://nightsky.jpl.nasa.gov/event-view.cfm?Event_ID=${Year}${Month}20</eventurl>
    <clubname>Saguaro Astronomy Society</clubname>
    <clubshortname>SAS</clubshortname>
    <clubphone>555-0300</clubphone>
    <eventlocation latitude="32.2220" longitude="-110.9740">
      <locationname>Library Plaza</locationname>
      <locationaddress>300 Main Street</locationaddress>
      <locationcity>Tucson</locationcity>
      <locationstate>AZ</locationstate>
      <locationzip>85701</locationzip>
    </eventlocation>
  </event>
  <event id="${Year}${Month}22" startdate="${Year}-${Month}-22" enddate="${Year}-${Month}-22" starttime="7:30 PM" endtime="9:00 PM">
    <title>Monthly Meeting: Imaging the Planets</title>
    <displaytitle>Monthly Meeting</displaytitle>
    <description>&lt;p&gt;A talk on planetary imaging with small telescopes; visitors welcome.&lt;/p&gt;</description>
    <eventstate>CO</eventstate>
    <eventurl>http://nightsky.jpl.nasa.gov/event-view.cfm?Event_ID=${Year}${Month}22</eventurl>
    <clubname>Front Range Stargazers</clubname>
    <clubshortname>FRS</clubshortname>
    <clubphone>555-0200</clubphone>
    <eventlocation latitude="39.6780" longitude="-104.9620">
      <locationname>University Observatory</locationname>
      <locationcity>Denver</locationcity>
      <locationstate>CO</locationstate>
      <locationzip>80210</locationzip>
    </eventlocation>
  </event>
  <event id="${Year}${Month}28" startdate="${Year}-${Month}-28" enddate="${Year}-${Month}-28" starttime="7:30 PM" endtime="9:00 PM">
    <title>Beginners' Night: Finding the Constellations</title>
    <displaytitle>Beginners' Night</displaytitle>
    <description>&lt;p&gt;A talk on finding the constellations, followed by observing if the sky is clear.&lt;/p&gt;</description>
    <eventstate>PA</eventstate>
    <eventurl>http://nightsky.jpl.nasa.gov/event-view.cfm?Event_ID=${Year}${Month}28</eventurl>
    <clubname>Valley Amateur Astronomers</clubname>
    <clubshortname>VAA</clubshortname>
    <clubphone>555-0100</clubphone>
    <eventlocation latitude="40.0420" longitude="-75.2100">
      <locationname>Hilltop Observing Field</locationname>
      <locationcity>Springfield</locationcity>
      <locationstate>PA</locationstate>
      <locationzip>19000</locationzip>
    </eventlocation>
  </event>
</events>
